/*
 * Holds one app entry's name, and its "url" value stored as packageName.
 */
package com.norrirex.tornado;

public class MarketApp {
	
	public MarketApp(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	public String name, packageName;
	
}
