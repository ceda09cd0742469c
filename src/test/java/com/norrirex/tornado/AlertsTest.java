/*
 * Drives the alerts page and its parser through the served feeds. It checks the map image, the
 * colour key, sharing, the store fallback, the empty state, the county-grouped watches list with
 * its detail page, and how parsing filters and orders entries.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@Test
	public void localAlertsShowsMapNoticeKeyAndDownloadsAndShares() throws Exception {
		// launch returns only once config and alerts have loaded, so the alerts views already
		// exist here.
		MainActivity activity = Harness.launch().get();
		ImageView image = (ImageView) activity.findViewById(R.id.alerts_image);
		// The map image loads in the background, so the test polls until a decoded bitmap is set.
		Harness.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// The width matches the served map image, so it shows that this file, and no placeholder,
		// was drawn.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.alerts_alerts).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.no_alerts).getVisibility());
		ListView key = (ListView) activity.findViewById(R.id.alerts_key);
		assertEquals(12, key.getAdapter().getCount());
		// Index 11 is the last of the twelve key rows.
		View row = key.getAdapter().getView(11, null, key);
		assertEquals("High wind warning", ((TextView) row.findViewById(R.id.alert_key_text)).getText().toString());
		assertEquals(Color.rgb(226, 171, 3), ((ColorDrawable) row.findViewById(R.id.alert_key_color).getBackground()).getColor());

		activity.findViewById(R.id.alerts_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Follow severe weather as it happens with the Tornadoes app.", share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.alerts_download).performClick();
		// The first click records a store intent with a market: URI because Robolectric does not
		// yet check whether any activity resolves it.
		assertEquals("market://details?id=com.elnefen.khbstornado", shadowOf(activity).getNextStartedActivity().getDataString());
		// With no store app, the web store page opens instead.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.elnefen.khbstornado"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checking on, Robolectric throws ActivityNotFoundException for intents that no
		// activity resolves. The market intent then fails, and the app has to fall back to the web
		// page that the browser entry just registered does resolve.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.alerts_download).performClick();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// Feeding an empty alert list must switch the page to its no-alerts view and remove the
		// Watches/Warnings subnav button.
		activity.alertsLoaded(new ArrayList<Object>());
		// The view is looked up again on each poll because the page may be rebuilt after the new
		// load.
		Harness.waitFor(() -> activity.findViewById(R.id.no_alerts) != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_alerts).getVisibility());
		assertEquals(null, Harness.find(activity.findViewById(R.id.subnav_container), "Watches/Warnings"));
	}

	@Test
	public void watchesListsCountiesNewestFirstAndOpensDetails() throws Exception {
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, 0, "Watches/Warnings");
		// Each county name row comes before the alerts for that county, so position 1 is the first
		// alert under Dallas.
		String[] rows = {"Dallas", "Tornado Warning", "Tornado Watch", "Tarrant", "Severe Thunderstorm Warning"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) Harness.row(activity, i)).getText().toString());
		}
		assertEquals(rows.length, Harness.list(activity).getAdapter().getCount());

		Harness.tapRow(activity, 1);
		String[] details = {"Dallas", "Tornado Warning", "12/16/2026 2:10 PM", "12/16/2026 2:45 PM", "A tornado was reported near the airport. Take cover now."};
		int[] ids = {R.id.alert_details_county, R.id.alert_details_type, R.id.alert_details_issued, R.id.alert_details_expires, R.id.alert_details_text};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(details[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
		}
		// Back must leave the detail page for the list with the subnav visible again.
		activity.onBackPressed();
		Harness.waitFor(() -> Harness.list(activity) != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subnav_container).getVisibility());
	}

	@Test
	public void parseKeepsTornadoAndWarningTypesGroupedByCountyNewestFirst() throws Exception {
		// The top-level type and county sit outside any AlertItem. The second item has no type,
		// and the fourth has the type SVR.
		String xml = "<Alerts><type>TOR</type><county name='X'/>"
				+ "<AlertItem><type>TOR</type><county name='A'/></AlertItem>"
				+ "<AlertItem><county name='A'/></AlertItem>"
				+ "<AlertItem><type>TOW</type><county name='B'/></AlertItem>"
				+ "<AlertItem><type>SVR</type><county name='B'/></AlertItem>"
				+ "<AlertItem><type> WRN </type><county name='A'/></AlertItem></Alerts>";
		List<Object> alerts = AlertLoader.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// Trace: county X does not appear, and the untyped and SVR items are dropped. " WRN " is
		// trimmed to WRN. Within county A, WRN comes before TOR because later items come first.
		// Each county name is a plain String placed before its Alerts, which the mixed comparison
		// in the loop handles.
		String[] expected = {"A", "WRN", "TOR", "B", "TOW"};
		assertEquals(expected.length, alerts.size());
		for (int i = 0; i < expected.length; i++) {
			Object item = alerts.get(i);
			assertEquals(expected[i], item instanceof Alert ? ((Alert) item).type : item);
		}
	}
}
