/*
 * Robolectric tests of MainActivity's services: restoring saved data when recreated offline, the
 * top buttons' subnavs and first fragments, ad views with their targeting and LiveWire refresh,
 * and analytics hits with crash-reporting start-up. Analytics is checked through the log, since
 * the Tracker stub writes each hit as a log line instead of sending it. The idle helper moves the
 * main looper's clock so that timed and posted work can run.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Counts every captured log line whose message contains the text anywhere, not only Analytics
	 * lines, so tests pass strings long enough to match just the hits they mean.
	 */
	private static long logs(String text) {
		return ShadowLog.getLogs().stream().filter(log -> log.msg.contains(text)).count();
	}

	/**
	 * Runs main-looper tasks that fall due within the duration; Duration.ZERO runs only work
	 * already posted, such as a queued location update.
	 */
	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void recreatedOfflineActivityKeepsItsDataAndShowsWithoutDialog() throws Exception {
		// State is saved while the network is still up, so the recreated activity can only get its
		// data from the bundle's "data" string.
		ActivityController<MainActivity> controller = Harness.launch();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		// setup(saved) hands the bundle to the new activity as restored instance state.
		ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class).setup(saved);
		assertEquals("http://127.0.0.1:8765/pages/facebook.html", recreated.get().data.facebookUrl);
		assertEquals(3, recreated.get().data.maps.size());
		// No dialog even though the network is gone; StartTest shows that a fresh launch offline
		// does get the no-connection dialog.
		assertNull(ShadowDialog.getLatestDialog());
		Harness.waitFor(() -> recreated.get().findViewById(R.id.main).getVisibility() == View.VISIBLE);
		Bundle again = new Bundle();
		recreated.saveInstanceState(again);
		// Saving again gives the same "data" string, so the restored data survives a second round
		// trip unchanged.
		assertEquals(saved.getString("data"), again.getString("data"));
	}

	@Test
	public void eachTopButtonShowsItsSubnavAndFirstPage() throws Exception {
		MainActivity activity = Harness.launch().get();
		// Each row holds a button id, the expected first subnav label (null where the subnav
		// should be GONE) and the fragment class expected in frag_holder.
		Object[][] buttons = {{R.id.news_btn, "Videos", VideoListFragment.class}, {R.id.social_btn, "Facebook", WebViewFragment.class},
				{R.id.prepare_btn, "Info & Checklists", ChecklistFragment.class}, {R.id.live_btn, null, WebViewFragment.class},
				{R.id.alerts_maps_btn, "Local Alerts", AlertsFragment.class}};
		ViewGroup subnav = (ViewGroup) activity.findViewById(R.id.subnav_container);
		for (Object[] button : buttons) {
			Harness.open(activity, (Integer) button[0], null);
			assertEquals(button[1] == null ? View.GONE : View.VISIBLE, subnav.getVisibility());
			if (button[1] != null) {
				// The subnav container's first child is a group of labels, and its first TextView
				// is the first tab, for example "Videos" for the news button.
				assertEquals(button[1], ((TextView) ((ViewGroup) subnav.getChildAt(0)).getChildAt(0)).getText().toString());
			}
			assertEquals(button[2], activity.getSupportFragmentManager().findFragmentById(R.id.frag_holder).getClass());
		}
	}

	@Test
	public void adsCarryUnitSizesKeywordAndLocationAndLiveRefreshesAfterThirtySeconds() throws Exception {
		MainActivity activity = Harness.launch().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.78);
		fix.setLongitude(-96.8);
		// The fix is set before any tab is opened, so the ad request built for the news tab can
		// carry it.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle(Duration.ZERO);
		Harness.open(activity, R.id.news_btn, null);
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.ad_frame);
		assertEquals(1, frame.getChildCount());
		PublisherAdView ad = (PublisherAdView) frame.getChildAt(0);
		assertEquals("/6499/example/tornado_app", ad.getAdUnitId());
		// Both sizes go into one string, so the check also fixes their order: 300x50 first, then
		// 320x50.
		assertEquals("300x50 320x50", ad.getAdSizes()[0].getWidth() + "x" + ad.getAdSizes()[0].getHeight()
				+ " " + ad.getAdSizes()[1].getWidth() + "x" + ad.getAdSizes()[1].getHeight());
		PublisherAdRequest request = ad.getRequest();
		assertEquals("top_banner", request.getNetworkExtras().getExtras().getString("kw"));
		assertEquals(32.78, request.getLocation().getLatitude(), 1e-9);
		assertEquals(-96.8, request.getLocation().getLongitude(), 1e-9);

		Harness.open(activity, R.id.live_btn, null);
		// The live ad view is kept so the test can show that a refresh puts a different view in
		// the frame.
		View liveAd = frame.getChildAt(0);
		ShadowLog.clear();
		idle(Duration.ofSeconds(30));
		// Two matches fit one LiveWire page view logged once under each of the two tracker ids
		// seen in the page-view test.
		assertEquals(2, logs("&cd=/Tornadoes App_LiveWire_Index_Android"));
		assertNotSame(liveAd, frame.getChildAt(0));

		Harness.open(activity, R.id.live_btn, null);
		Harness.open(activity, R.id.news_btn, null);
		ShadowLog.clear();
		idle(Duration.ofSeconds(30));
		// After leaving live for news, another 30 seconds brings no LiveWire hits, so the refresh
		// must stop once the live page is left.
		assertEquals(0, logs("LiveWire_Index"));
	}

	/** Records what crash reporting is initialised with. */
	@Implements(Crittercism.class)
	public static class CrashReportingSpy {
		/**
		 * Static because the shadow's methods are static; the test that uses it clears the list
		 * first.
		 */
		static final List<String> appIds = new ArrayList<String>();

		@Implementation
		protected static void initialize(Context context, String appId) {
			appIds.add(appId);
		}
	}

	@Test
	@Config(shadows = CrashReportingSpy.class, instrumentedPackages = "com.crittercism")
	public void pageViewsReachBothTrackersAndCrashReportingStartsOncePerActivity() throws Exception {
		CrashReportingSpy.appIds.clear();
		ActivityController<MainActivity> controller = Harness.launch();
		MainActivity activity = controller.get();
		Harness.open(activity, R.id.news_btn, "Headlines");
		// Hits read as tracker id, a space, then the map, with &t first because createAppView sets
		// it before &cd is added.
		assertEquals(1, logs("UA-0000001-1 {&t=appview, &cd=/Tornadoes App_News_Headlines_Android}"));
		assertEquals(1, logs("UA-0000001-2 {&t=appview, &cd=/Tornadoes App_News_Headlines_Android}"));

		// A full stop and restart of the same activity must not start crash reporting again: the
		// list still holds one id.
		controller.pause().stop().restart().resume();
		Harness.waitFor(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("5138a1b2c3d4e5f607182930"), CrashReportingSpy.appIds);
	}
}
