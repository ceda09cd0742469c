/*
 * Exercises the news, slideshow, checklist and video feeds against the served files. It covers
 * list rows, article pages with live links, slide paging by buttons and flings, image fallback,
 * empty or failed loads, and RSS parsing rules. The stub.fail property switches the server to
 * failing every request.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	/**
	 * Clears the failure switch after each test so later tests are served normally.
	 */
	@After
	public void serveAgain() {
		System.clearProperty("stub.fail");
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void headlinesListDatedItemsAndOpenTheArticleWithLiveLinks() throws Exception {
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, R.id.news_btn, "Headlines");
		View row = Harness.row(activity, 1);
		// Row 1 shows its title and a date formatted from pubDate.
		assertTrue(Harness.find(row, "Cleanup continues after hail") != null && Harness.find(row, "December 15, 2026") != null);
		// Article rows hide the play arrow that video rows show.
		assertEquals(View.GONE, row.findViewById(R.id.video_list_play_arrow).getVisibility());

		View ad = ((ViewGroup) activity.findViewById(R.id.ad_frame)).getChildAt(0);
		Harness.tapRow(activity, 0);
		// Opening an article must put a new view in the ad frame.
		assertNotSame(ad, ((ViewGroup) activity.findViewById(R.id.ad_frame)).getChildAt(0));
		assertEquals("Storms expected tonight", text(activity, R.id.news_item_heading));
		assertEquals("December 16, 2026", text(activity, R.id.news_item_date));
		TextView body = (TextView) activity.findViewById(R.id.news_item_text);
		assertTrue(body.getText().toString().startsWith("Strong storms are likely after dark."));
		URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
		// Links in the description HTML must survive as clickable URLSpans in the body text.
		assertEquals("http://127.0.0.1:8765/pages/live.html", links[0].getURL());
	}

	@Test
	public void slideshowStepsThroughCaptionedSlidesByButtonsAndFlings() throws Exception {
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, R.id.news_btn, "Slideshows");
		Harness.tapRow(activity, 0);
		// A slideshow takes the whole page, so the subnav is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.subnav_container).getVisibility());
		assertEquals("Storm damage", text(activity, R.id.slideshow_title));
		// The counter reads position over total, starting at 1.
		assertEquals("1/3", text(activity, R.id.slideshow_numbers));
		assertEquals("A wall cloud over the fields.", text(activity, R.id.slideshow_caption));
		ImageView image = (ImageView) activity.findViewById(R.id.slideshow_image);
		Harness.waitFor(() -> image.getDrawable() != null);

		activity.findViewById(R.id.slideshow_next).performClick();
		assertEquals("2/3", text(activity, R.id.slideshow_numbers));
		TextView caption = (TextView) activity.findViewById(R.id.slideshow_caption);
		// A long caption is cut off with "..." and kept within four lines.
		assertTrue(caption.getText().toString().endsWith("...") && caption.getLineCount() <= 4);
		activity.findViewById(R.id.slideshow_next).performClick();
		// Two more clicks from slide 2 must stop at the last slide and not wrap around.
		activity.findViewById(R.id.slideshow_next).performClick();
		assertEquals("3/3", text(activity, R.id.slideshow_numbers));

		int[] at = new int[2];
		image.getLocationInWindow(at);
		float y = at[1] + image.getHeight() / 2f;
		// Moving left to right pages back one slide, and moving right to left pages forward.
		fling(activity, at[0] + 20, at[0] + 220, y);
		assertEquals("2/3", text(activity, R.id.slideshow_numbers));
		fling(activity, at[0] + 220, at[0] + 20, y);
		assertEquals("3/3", text(activity, R.id.slideshow_numbers));

		activity.onBackPressed();
		// Runs the queued fragment pop so the list page is shown again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.subnav_container).getVisibility());

		Harness.tapRow(activity, 1);
		// A slideshow without captions shows empty caption text.
		assertEquals("", text(activity, R.id.slideshow_caption));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		Harness.tapRow(activity, 2);
		assertEquals("Photos to come", text(activity, R.id.slideshow_title));
	}

	/**
	 * Sends a 20 ms swipe in three events to the decor view, so whichever view is under the point
	 * receives it, and then runs the looper so the resulting page change is applied.
	 */
	private static void fling(MainActivity activity, float fromX, float toX, float y) {
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checklistsShowImagesOrTheFallbackAndOpenUndated() throws Exception {
		// With invalid data disallowed, Robolectric's decoder returns null for a response it
		// cannot decode, so the missing image must fall back to the bundled icon.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, R.id.prepare_btn, null);
		ImageView good = (ImageView) Harness.row(activity, 0).findViewById(R.id.menu_image);
		ImageView missing = (ImageView) Harness.row(activity, 1).findViewById(R.id.menu_image);
		assertTrue(Harness.find(Harness.row(activity, 1), "Where to shelter") != null);
		Harness.waitFor(() -> good.getDrawable() != null && missing.getDrawable() != null);
		assertEquals(R.drawable.fallback_icon, shadowOf(missing.getDrawable()).getCreatedFromResId());
		// A created-from resource id of -1 means the drawable was not loaded from a resource,
		// which shows that the downloaded image is used.
		assertEquals(-1, shadowOf(good.getDrawable()).getCreatedFromResId());

		Harness.tapRow(activity, 0);
		assertEquals("Emergency kit checklist", text(activity, R.id.news_item_heading));
		// Checklist items have no date, so the date view stays empty.
		assertEquals("", text(activity, R.id.news_item_date));
	}

	@Test
	public void videoRowsShowThumbnailDateAndPlayArrow() throws Exception {
		MainActivity activity = Harness.launch().get();
		// With no subnav choice the news section opens on its default video list.
		Harness.open(activity, R.id.news_btn, null);
		View row = Harness.row(activity, 0);
		assertTrue(Harness.find(row, "December 16, 2026") != null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.video_list_play_arrow).getVisibility());
		ImageView thumb = (ImageView) row.findViewById(R.id.video_list_image);
		Harness.waitFor(() -> thumb.getDrawable() != null);
		assertEquals(-1, shadowOf(thumb.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptyOrFailedFeedShowsTheEmptyView() throws Exception {
		MainActivity activity = Harness.launch().get();
		Harness.open(activity, R.id.news_btn, "Headlines");
		Harness.row(activity, 0);
		MediaListFragment headlines = (MediaListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_holder);
		// alerts.xml is a well-formed feed without items. It replaces the pending headlines load.
		headlines.setUrl(activity.data.newsArticlesUrl, MediaListFragment.ENCLOSURE);
		headlines.setUrl("http://127.0.0.1:8765/alerts.xml", MediaListFragment.ENCLOSURE);
		Harness.waitFor(() -> activity.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
		assertEquals(null, Harness.list(activity).getAdapter());
		// Loading a real feed again must hide the empty view.
		headlines.setUrl(activity.data.newsArticlesUrl, MediaListFragment.ENCLOSURE);
		Harness.row(activity, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.list_empty).getVisibility());

		System.setProperty("stub.fail", "feeds");
		Harness.open(activity, 0, "Slideshows");
		// When every request fails, the list shows its empty view and the progress indicator is
		// hidden.
		Harness.waitFor(() -> activity.findViewById(R.id.list_empty) != null && activity.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.list_progress).getVisibility());
	}

	@Test
	@Config(qualifiers = "de")
	public void parseReadsItemsOnlyAndFlattensNestedTags() throws Exception {
		// The channel title lies outside any item and must not become an item.
		String rss = "<rss><channel><title>Feed</title><item><title>A<b>bold</b>move</title>"
				+ "<description><![CDATA[<p>Body</p>]]></description><pubDate>Wed, 16 Dec 2026 12:00:00 +0000</pubDate>"
				+ "<enclosure url='u1' caption='c1'/><enclosure url='u2'/>"
				+ "<media:content url='v'><media:thumbnail url='t'/></media:content></item></channel></rss>";
		List<RSSItem> items = RSSLoader.parse(new ByteArrayInputStream(rss.getBytes("UTF-8")));
		assertEquals(1, items.size());
		RSSItem item = items.get(0);
		// Text from nested tags is joined with single spaces.
		assertEquals("A bold move", item.title);
		assertEquals("<p>Body</p>", item.description);
		assertEquals(Arrays.asList("u1", "u2"), item.enclosureUrls);
		// Captions line up with enclosureUrls by index, with null for an enclosure that has no
		// caption.
		assertEquals(Arrays.asList("c1", null), item.captions);
		// enclosureUrl keeps the last enclosure, u2, while mediaUrl and thumbnail come from
		// media:content and its nested media:thumbnail.
		assertEquals("u2 v t", item.enclosureUrl + " " + item.mediaUrl + " " + item.thumbnail);
		assertEquals(Instant.parse("2026-12-16T12:00:00Z").toEpochMilli(), item.getPubDate().getTime());
		item.pubDate = "yesterday";
		// A pubDate that does not parse gives null and no exception.
		assertNull(item.getPubDate());

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader("<a>x</a>"));
		// The parser is still at the start of the document, before any tag. Called there,
		// getNextInnerXml must throw.
		assertThrows(XmlPullParserException.class, () -> RSSLoader.getNextInnerXml(parser));
	}
}
