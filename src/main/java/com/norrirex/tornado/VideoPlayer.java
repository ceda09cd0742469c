package com.norrirex.tornado;

/**
 * Player interface modeled on VideoView.
 */
public interface VideoPlayer {

	/**
	 * Playback events delivered to every registered callback.
	 */
	interface PlayerCallback {
		void onPlay();
		void onPause();
		void onResume();

		void onError();
		void onCompleted();
	}

	void addPlayerCallback(PlayerCallback cb);
	void removePlayerCallback(PlayerCallback cb);

	void enablePlaybackControls();
	void disablePlaybackControls();

	void setVideoPath(String path);

	void play();
	void stopPlayback();
	void pause();
	int getDuration();
	int getCurrentPosition();
	void seekTo(int pos);

}
