/*
 * Builds the alerts screen: a map image, either a no-alerts message or the alerts area, a color
 * key list, and buttons to get another app or share text. MainActivity supplies the map URL, the
 * app package and the share text through its data field. setHasAlerts only stores the flag, so it
 * must be called before onCreateView to decide which panel shows. The key list is attached in
 * onActivityCreated, once getView() returns the view.
 */
package com.norrirex.tornado;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class AlertsFragment extends Fragment {
	private MainActivity activity;
	private boolean hasAlerts;

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		activity = (MainActivity) act;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frag = (ViewGroup) inflater.inflate(R.layout.alerts_frag, container, false);
		// The first map's URL is used, so data.maps must hold at least one entry.
		new BitmapLoader((ImageView) frag.findViewById(R.id.alerts_image)).execute(new String[]{activity.data.maps.get(0).url});
		frag.findViewById(R.id.no_alerts).setVisibility(hasAlerts ? View.GONE : View.VISIBLE);
		frag.findViewById(R.id.alerts_alerts).setVisibility(hasAlerts ? View.VISIBLE : View.GONE);
		frag.findViewById(R.id.alerts_download).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pack = activity.data.marketApps[0].packageName;
				try {
					// If no app handles the market scheme, startActivityForResult throws and the
					// catch retries with the web URL for the same package.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));
					startActivityForResult(intent, 0);
				} catch(Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=" + pack));
					startActivityForResult(intent, 0);
				}
			}
		});
		frag.findViewById(R.id.alerts_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, activity.data.share);
				intent.setType("text/plain");
				startActivityForResult(intent, 0);
			}
		});
		return frag;
	}
	public void onActivityCreated(Bundle instanceState) {
		super.onActivityCreated(instanceState);
		((ListView) getView().findViewById(R.id.alerts_key)).setAdapter(new KeyAdapter());
	}
	/**
	 * Does not update a view that already exists; only the next onCreateView reads it.
	 */
	public void setHasAlerts(boolean hasAlerts) {
		this.hasAlerts = hasAlerts;
	}
	private class KeyAdapter extends ArrayAdapter<KeyLine> {
		public KeyAdapter() {
			// super.getView fills alert_key_text with KeyLine.toString(), which is its text, and
			// getView then sets the swatch color.
			super(AlertsFragment.this.getActivity(), R.layout.alert_key_item, R.id.alert_key_text, keys);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			KeyLine keyLine = getItem(position);
			view.findViewById(R.id.alert_key_color).setBackgroundColor(keyLine.color);
			return view;
		}
	}
	/**
	 * Shared by all instances; each entry pairs a key label with an opaque color.
	 */
	private static KeyLine[] keys = {
		new KeyLine("Tornado warning", 255, 0, 0),
		new KeyLine("Tornado watch", 248, 255, 0),
		new KeyLine("Severe thunderstorm warning", 255, 164, 0),
		new KeyLine("Hazardous weather outlook", 234, 229, 154),
		new KeyLine("Severe thunderstorm watch", 216, 85, 131),
		new KeyLine("Severe weather statement", 81, 251, 250),
		new KeyLine("Flash flood warning", 113, 17, 16),
		new KeyLine("Flash flood watch", 75, 197, 38),
		new KeyLine("Flood warning", 94, 245, 18),
		new KeyLine("Special weather statement", 253, 223, 166),
		new KeyLine("Wind advisory", 212, 181, 138),
		new KeyLine("High wind warning", 226, 171, 3)
	};
	private static class KeyLine {
		public String text;
		private int color;
		public KeyLine(String text, int r, int g, int b) {
			this.text = text;
			// Alpha is fixed at 255, so (255, 0, 0) gives 0xFFFF0000, opaque red.
			this.color = Color.argb(255, r, g, b);
		}
		public String toString() {
			return text;
		}
	}
}
