/*
 * Robolectric test that a video row in the news and prep Videos tabs starts VideoActivity with
 * pre-roll and video addresses. The test plays the pre-roll, then the video, then returns to
 * MainActivity without a reload.
 */
package com.norrirex.tornado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private static final String HOST = "http://127.0.0.1:8765/";

	@Test
	public void videoRowPlaysPreRollThenVideoThenReturnsWithoutReload() throws Exception {
		ActivityController<MainActivity> controller = Harness.launch();
		MainActivity activity = controller.get();
		for (String section : new String[] {"news", "prep"}) {
			// The section name chooses the button and also the expected file: row 1 in "news"
			// gives news2.mp4.
			Harness.open(activity, section.equals("news") ? R.id.news_btn : R.id.prepare_btn, "Videos");
			Harness.tapRow(activity, 1);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(HOST + "videos/preroll.mp4", intent.getStringExtra("pre_roll_url"));
			assertEquals(HOST + "videos/" + section + "2.mp4", intent.getStringExtra("video_url"));

			// The player is built from the same intent MainActivity started, as the system would
			// deliver it.
			Activity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
			ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_player));
			assertEquals(HOST + "videos/preroll.mp4", player.getVideoPath());
			// START shows that playback began, not only that a path was set.
			assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
			// The video follows the pre-roll whether it completes or fails.
			if (section.equals("news")) player.getOnCompletionListener().onCompletion(null);
			else player.getOnErrorListener().onError(null, 1, 0);
			assertEquals(HOST + "videos/" + section + "2.mp4", player.getVideoPath());
			assertFalse(video.isFinishing());
			player.getOnCompletionListener().onCompletion(null);
			// Only the second completion, that of the main video, finishes the player.
			assertTrue(video.isFinishing());

			controller.pause().stop();
			shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
			controller.restart().resume();
			// After a cancelled result the splash stays GONE, so coming back does not reload data.
			assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
		}
	}
}
