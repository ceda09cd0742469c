/*
 * Checks on a real-text-measured small screen that each nav and subnav button label fits on one
 * line and can be scrolled fully into view. It also checks that the local alerts controls and a
 * key row lie within the window.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** On the default small screen, with text measured for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTest {
	@Test
	public void everyNavButtonIsReachableOnOneLineAndLocalAlertsShowsItsControls() throws Exception {
		MainActivity activity = Harness.launch().get();
		// The nav row is checked again before each tap because opening a section may change the
		// layout.
		for (int id : new int[] {R.id.alerts_maps_btn, R.id.news_btn, R.id.social_btn, R.id.prepare_btn}) {
			assertReachable(activity, (ViewGroup) activity.findViewById(R.id.nav));
			Harness.open(activity, id, null);
			// The subnav container's first child is the row of subnav buttons.
			assertReachable(activity, (ViewGroup) ((ViewGroup) activity.findViewById(R.id.subnav_container)).getChildAt(0));
		}

		Harness.open(activity, R.id.alerts_maps_btn, null);
		ListView key = (ListView) activity.findViewById(R.id.alerts_key);
		for (View view : new View[] {activity.findViewById(R.id.alerts_image), activity.findViewById(R.id.alerts_alerts),
				activity.findViewById(R.id.alerts_download), activity.findViewById(R.id.alerts_share), key.getChildAt(1)}) {
			assertOnScreen(activity, view);
		}
	}

	/** Each button shows its label on one line, and scrolling its row brings it wholly on screen. */
	private static void assertReachable(MainActivity activity, ViewGroup row) {
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView button = (TextView) row.getChildAt(i);
			assertEquals(button.getText() + " on one line", 1, button.getLineCount());
			((View) row.getParent()).scrollTo(button.getLeft(), 0);
			assertOnScreen(activity, button);
		}
	}

	private static void assertOnScreen(MainActivity activity, View view) {
		View screen = activity.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view must be shown, have height, and lie wholly inside the decor view's bounds.
		assertTrue(view + " on screen", view.isShown() && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
				&& at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight());
	}
}
