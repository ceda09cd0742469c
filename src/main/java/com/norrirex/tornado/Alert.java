/*
 * Plain holder for one parsed alert's text fields, filled by AlertLoader.parse.
 */
package com.norrirex.tornado;

public class Alert {
	public String type;
	public String description;
	public String county;
	public String date;
	public String expires;
	public String message;
}
