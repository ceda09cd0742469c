/*
 * Robolectric tests of the web pages: LiveWire loading, links kept in the same view with back
 * moving through history, Twitter rows opening an account's page, and social and contact tabs
 * loading their configured addresses.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private static final String HOST = "http://127.0.0.1:8765/";

	@Test
	public void liveLoadsLivewireAndFollowedLinksStayWithBackInHistory() throws Exception {
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, R.id.live_btn, null);
		Harness.waitFor(() -> activity.findViewById(R.id.web_view) != null);
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(HOST + "pages/live.html", shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// LiveWire is shown with JavaScript on and without a wide viewport, and without a subnav.
		assertFalse(web.getSettings().getUseWideViewPort());
		assertEquals(View.GONE, activity.findViewById(R.id.subnav_container).getVisibility());

		ShadowLog.clear();
		// True means the app handles the link itself, and the next line shows it loaded in the
		// same web view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, HOST + "pages/story1.html"));
		assertEquals(HOST + "pages/story1.html", shadow.getLastLoadedUrl());
		// Robolectric's web view keeps no history of its own: the two pages are entered as the engine would.
		shadow.pushEntryToHistory(HOST + "pages/live.html");
		shadow.pushEntryToHistory(HOST + "pages/story1.html");
		// The first Analytics line after clearing is the page view for the followed link, named
		// "LiveWire_" plus its full address.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("LiveWire_" + HOST + "pages/story1.html"));
		activity.onBackPressed();
		assertEquals(HOST + "pages/live.html", web.getOriginalUrl());
		// The first back goes back to live.html in the web view's history instead of closing the
		// app.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// The second back has no web history left, so the activity finishes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void twitterListsAccountsAndOpensTheTappedOnesPage() throws Exception {
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, R.id.social_btn, "Twitter");
		View row = Harness.row(activity, 1);
		assertTrue(Harness.find(row, "Storm Desk") != null && Harness.find(row, "@storm_desk") != null);
		Harness.tapRow(activity, 1);
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		// The row shows "@storm_desk", but the address uses the name without "@".
		assertEquals("https://mobile.twitter.com/storm_desk/tweets", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		activity.onBackPressed();
		// Back removes the web view and returns to the account list, with its subnav and first row
		// again.
		Harness.waitFor(() -> activity.findViewById(R.id.web_view) == null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subnav_container).getVisibility());
		assertTrue(Harness.find(Harness.row(activity, 0), "@wx_team") != null);
	}

	@Test
	public void socialAndContactPagesLoadTheirConfigAddresses() throws Exception {
		MainActivity activity = Harness.launch().get();
		// Each row holds a button, a subnav label and the page name expected under pages/; for
		// example, "u Local" gives pages/ulocal.html.
		Object[][] pages = {{R.id.social_btn, "Facebook", "facebook"}, {R.id.social_btn, "u Local", "ulocal"},
				{R.id.social_btn, "More Mobile", "mobile"}, {R.id.news_btn, "Contact Us", "contact"}};
		for (Object[] page : pages) {
			Harness.open(activity, (Integer) page[0], (String) page[1]);
			Harness.waitFor(() -> activity.findViewById(R.id.web_view) != null);
			assertEquals(HOST + "pages/" + page[2] + ".html", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}
}
