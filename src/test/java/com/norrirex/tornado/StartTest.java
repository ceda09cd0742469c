/*
 * Robolectric tests of start-up: a successful load shows the four Local Alerts tabs and
 * AlertsFragment; a failed config load or a missing network each shows its own dialog instead.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void serveAgain() {
		// System properties are JVM-wide, so a failure set by one test is cleared before the next
		// one runs.
		System.clearProperty("stub.fail");
	}

	@Test
	public void startLoadsConfigAndAlertsThenShowsLocalAlerts() throws Exception {
		MainActivity activity = Harness.launch().get();
		ViewGroup subnav = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.subnav_container)).getChildAt(0);
		String[] labels = {"Local Alerts", "Watches/Warnings", "Regional", "Storm Tracker"};
		assertEquals(labels.length, subnav.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) subnav.getChildAt(i)).getText().toString());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_holder) instanceof AlertsFragment);
	}

	@Test
	public void failedLoadOrNoNetworkShowsItsDialog() throws Exception {
		Harness.serve();
		// "stub.fail" set to "config" makes the config request fail, which brings the server-error
		// dialog checked next.
		System.setProperty("stub.fail", "config");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The dialog may follow an asynchronous load, so the test waits for it instead of checking
		// at once.
		Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertDialog("Unable to retrieve data from the server.");
		// The splash stays visible, so the main screen never replaces it after a failed load.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.splash).getVisibility());

		// With no activity left to ask, the application's connectivity manager is used; the
		// activity built next sees no active network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertDialog("You must be connected to the internet to use this application.");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button closes the app; the wait covers a finish that may happen later.
		Harness.waitFor(offline::isFinishing);
	}

	/**
	 * Checks the latest dialog shown in the whole test, so earlier dialogs do not matter.
	 */
	private static void assertDialog(String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(message, shadowOf(dialog).getMessage().toString());
	}
}
