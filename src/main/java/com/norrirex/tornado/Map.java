/*
 * Holds one map's title and its image URL from the config.
 */
package com.norrirex.tornado;

public class Map {
	
	public Map(String t, String u) {
		title = t;
		url = u;
	}

	public String title, url;
	
}
