/*
 * Holds one feed entry's fields as the parser reads them, with enclosure addresses and their
 * captions kept in two parallel lists; getPubDate turns the stored date text into a Date.
 */
package com.norrirex.tornado;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSItem {
	public String title;
	public String link;
	public String enclosureUrl;
	public String description;
	public String pubDate;
	public String mediaUrl;
	public String thumbnail;
	public List<String> enclosureUrls;
    public List<String> captions;

	public RSSItem() {
	    enclosureUrls = new ArrayList<String>(15);
        captions = new ArrayList<String>(15);
	}

    public Date getPubDate() {
    	Date date = null;
    	if (pubDate != null) {
    		// Expects the RFC 822 layout with English day and month names, hence Locale.US; kk
    		// reads hours as 1 to 24.
    		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US);
    		try {
        		date = format.parse(pubDate);
    		} catch (ParseException e) {
    			// Text in any other layout yields null, as does a missing pubDate.
    			e.printStackTrace();
    		}
    	}
        return date;
    }
}
