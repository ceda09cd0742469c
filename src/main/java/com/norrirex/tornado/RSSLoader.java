/*
 * Downloads a feed on a background thread and hands the parsed items to every registered consumer
 * that is still reachable. doInBackground opens the URL and runs parse, which walks pull-parser
 * events and builds one RSSItem per item element. onPostExecute then calls onRSSLoaded or
 * onRSSFailure on each consumer, depending on success. Consumers are held through weak references,
 * so a loader does not keep a dropped fragment alive. Adding, removing and delivering all lock on
 * the loader, so the list cannot change while it is iterated.
 */
package com.norrirex.tornado;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RSSLoader extends AsyncTask<String, Integer, List<RSSItem>> {
	protected volatile List<WeakReference<RSSConsumer>> consumerRefs;
	/**
	 * Set only when the download and the parse both finished without an exception; onPostExecute,
	 * which AsyncTask runs after doInBackground, reads it.
	 */
	protected boolean success;

	public RSSLoader(RSSConsumer consumer) {
		super();
		consumerRefs = new ArrayList<WeakReference<RSSConsumer>>(3);
		addConsumer(consumer);
	}

	public void addConsumer(RSSConsumer consumer) {
		synchronized (this) {
			consumerRefs.add(new WeakReference<RSSConsumer>(consumer));
		}
	}

	public void removeConsumer(RSSConsumer consumer) {
		synchronized (this) {
			for (int i = 0; i < consumerRefs.size(); i++) {
				// Matches by identity; entries whose consumer has been collected hold null and
				// stay in the list.
				if (consumerRefs.get(i).get() == consumer) {
					consumerRefs.remove(i);
				}
			}
		}
	}

	@Override
	protected List<RSSItem> doInBackground(String... params) {
		List<RSSItem> items = null;
		try {
			URL url = new URL(params[0]);
			InputStream stream = url.openStream();
			try {
				// The finally closes the stream even when parsing throws.
				items = RSSLoader.parse(stream);
			} finally {
				stream.close();
			}
			// Reached only when nothing threw; any failure leaves items null and success false,
			// which becomes a failure callback.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<RSSItem> items) {
		synchronized (this) {
			for (int i = 0; i < consumerRefs.size(); i++) {
				// A consumer that has been garbage-collected gives null and is skipped.
				RSSConsumer consumer = consumerRefs.get(i).get();
				if (consumer != null) {
					if (success) {
						consumer.onRSSLoaded(items);
					} else {
						consumer.onRSSFailure();
					}
				}
			}
		}
	}

	public static List<RSSItem> parse(InputStream stream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		// A null encoding lets the parser detect it from the document itself.
		parser.setInput(stream, null);

		List<RSSItem> items = new ArrayList<RSSItem>(20);
		RSSItem item = null;

		int evt = parser.getEventType();
		while (evt != XmlPullParser.END_DOCUMENT) {
			if (evt == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("item")) {
					item = new RSSItem();
				} else if (item != null) {
					if (tag.equals("title")) {
					    // title, description and pubDate go through getNextInnerXml, which
					    // flattens nested markup; link uses nextText, which accepts text only.
					    item.title = getNextInnerXml(parser);
					} else if (tag.equals("link")) {
						item.link = parser.nextText();
					} else if (tag.equals("enclosure")) {
						item.enclosureUrl = parser.getAttributeValue(null, "url");
						// Every enclosure adds one url and one caption, which may be null, so both
						// lists keep the same length and index.
						item.enclosureUrls.add(item.enclosureUrl);
                        item.captions.add(parser.getAttributeValue(null, "caption"));
					} else if (tag.equals("description")) {
							item.description = getNextInnerXml(parser);
					} else if (tag.equals("pubDate")) {
						item.pubDate = getNextInnerXml(parser);
					} else if (tag.equals("media:content")) {
						item.mediaUrl = parser.getAttributeValue(null, "url");
					} else if (tag.equals("media:thumbnail")) {
						item.thumbnail = parser.getAttributeValue(null, "url");
					}
				}
			} else if (evt == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				if (tag.equals("item")) {
					// An item is added to the result only at its closing tag.
					items.add(item);
				}
			}

			evt = parser.next();
		}
		
		return items;
	}

	/**
	 * Collects the text from the current start tag to its matching end tag, flattening nested
	 * elements: each non-text event trims what has been gathered and adds one space. Traced for
	 * <title>A<b>B</b>C</title>: " ", " A", "A ", "A B", "A B ", "A B C", then the trim gives "A B
	 * C". The parser is left on the closing tag, so the caller's next() moves past it.
	 */
	public static String getNextInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException {
	    int evt = parser.getEventType();
	    // The caller must stand on the start tag whose content is wanted.
	    if (evt != XmlPullParser.START_TAG) throw new XmlPullParserException("Invalid place to start getNextInnerXml");
	    String name = parser.getName();
	    String result = "";
	    while (true) {
	        if (evt == XmlPullParser.END_TAG && parser.getName().equals(name)) break;
	        else if (evt == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Reached the end without closing the tag.");
	        else if (evt == XmlPullParser.TEXT) result += parser.getText();
            else result = result.trim() + " ";
	        evt = parser.next();
	    }
	    // Replace leftover numeric entities for the dash and the apostrophe.
	    return result.trim().replace("&#150;", " - ").replace("&#146;", "'");
	}
}
