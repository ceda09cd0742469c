/*
 * Adapts Android's VideoView to VideoPlayer. Completion and error events from the view, and play
 * and pause calls, are passed to every added callback in the order the callbacks were added. A
 * paused flag decides whether the next play reports a resume or a fresh play.
 */
package com.norrirex.tornado;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoPlayer on Android's VideoView. The view's completion and error listeners feed every added
 * callback.
 */
public class VideoViewPlayer extends VideoView implements VideoPlayer {
	/**
	 * The list is iterated directly in every event, so a callback must not add or remove callbacks
	 * while it is handling one.
	 */
	private List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>(2);
	private boolean paused = false;

	public VideoViewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				for (PlayerCallback cb : callbacks) cb.onCompleted();
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				for (PlayerCallback cb : callbacks) cb.onError();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not also fire the completion listener.
				return true;
			}
		});
	}

	public void addPlayerCallback(PlayerCallback cb) {
		callbacks.add(cb);
	}

	public void removePlayerCallback(PlayerCallback cb) {
		callbacks.remove(cb);
	}

	public void enablePlaybackControls() {
		// Each call builds a new controller bound to this view's context.
		setMediaController(new MediaController(getContext()));
	}

	public void disablePlaybackControls() {
		setMediaController(null);
	}

	/**
	 * Starts playback. After a pause the callbacks hear onResume, otherwise onPlay.
	 */
	public void play() {
		start();
		for (PlayerCallback cb : callbacks) {
			if (paused) cb.onResume();
			else cb.onPlay();
		}
		// Cleared only after the loop, so every callback in one call gets the same event.
		paused = false;
	}

	@Override
	public void pause() {
		super.pause();
		paused = true;
		for (PlayerCallback cb : callbacks) cb.onPause();
	}
}
