package com.norrirex.tornado;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Plays the pre_roll_url extra without playback controls, then the video_url extra with them, and
 * finishes when the video is done. A failed video counts as done.
 */
public class VideoActivity extends Activity {
	private VideoPlayer player;
	/**
	 * Still to play; null once the video has started.
	 */
	private String videoUrl;

	private VideoPlayer.PlayerCallback callback = new VideoPlayer.PlayerCallback() {
		public void onPlay() {}
		public void onPause() {}
		public void onResume() {}

		public void onError() {
			onCompleted();
		}

		public void onCompleted() {
			if (videoUrl != null) {
				player.enablePlaybackControls();
				player.setVideoPath(videoUrl);
				videoUrl = null;
				player.play();
			} else {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_activity);
		videoUrl = getIntent().getStringExtra("video_url");
		player = (VideoPlayer) findViewById(R.id.video_player);
		player.addPlayerCallback(callback);
		player.disablePlaybackControls();
		player.setVideoPath(getIntent().getStringExtra("pre_roll_url"));
		player.play();
	}
}
