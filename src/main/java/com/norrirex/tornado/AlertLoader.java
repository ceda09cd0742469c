/*
 * Downloads an alert XML feed on a background thread, parses it into a county-grouped list and
 * reports back to MainActivity. doInBackground opens the URL, and parse walks the pull-parser
 * events, filling one Alert per AlertItem element. Only alerts whose type is TOR, TOW or WRN are
 * kept. addAlertToCountyList files each kept alert under its county's header string, adding the
 * header on first use. onPostExecute calls alertsLoaded or onDataFailure according to success.
 */
package com.norrirex.tornado;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AlertLoader extends AsyncTask<String, Void, List<Object>> {
	protected MainActivity activity;
	protected boolean success;

	public AlertLoader(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Object> doInBackground(String... params) {
		InputStream stream = null;
		List<Object> alerts = null;
		try {
			URL url = new URL(params[0]);
			stream = url.openStream();
			try {
				alerts = parse(stream);
			} finally {
				stream.close();
			}
			// Set only after parsing and close both finish; onPostExecute reads this flag rather
			// than checking the list for null.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			alerts = null;
		}
		return alerts;
	}
	
	@Override
	protected void onPostExecute(List<Object> result) {
    if(success) activity.alertsLoaded(result);
    else activity.onDataFailure();
  }

	public static List<Object> parse(InputStream stream) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(stream, null);
		List<Object> alerts = new ArrayList<Object>(10);
		Alert alert = null;
		for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if(event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if(name.equals("AlertItem")) {
					alert = new Alert();
				} else if(alert != null) {
					if(name.equals("type")) {
						alert.type = RSSLoader.getNextInnerXml(parser);
					} else if(name.equals("description")) {
						alert.description = parser.nextText();
					} else if(name.equals("county")) {
						// County comes from the element's name attribute, not from its text.
						alert.county = parser.getAttributeValue(null, "name");
					} else if(name.equals("date")) {
						alert.date = parser.nextText();
					} else if(name.equals("expires")) {
						alert.expires = parser.nextText();
					} else if(name.equals("message")) {
						alert.message = parser.nextText();
					}
				}
			} else if(event == XmlPullParser.END_TAG) {
				if(parser.getName().equals("AlertItem")) {
					if(alert.type != null && (
						alert.type.equals("TOR") || alert.type.equals("TOW") || alert.type.equals("WRN")
					)) addAlertToCountyList(alert, alerts);
				}
			}
		}
		return alerts;
	}
	
	public static void addAlertToCountyList(Alert alert, List<Object> dest) {
		for(int i = 0; i < dest.size(); i++) {
			Object obj = dest.get(i);
			if(!obj.equals(alert.county)) continue;
			while(dest.get(i) != null && dest.get(i).getClass() == Alert.class) i++;
			// The matched element is the county String, so the while loop stops at once and the
			// alert goes right after its header: with [A, a1], a new alert for A gives [A, a2,
			// a1].
			dest.add(i+1, alert);
			return;
		}
		dest.add(alert.county);
		dest.add(alert);
	}

}
