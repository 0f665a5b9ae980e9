// Stand-in only (no such class in the YouTube Android Player API): the YouTubePlayer that the stand-in
// YouTubePlayerView hands out. It draws nothing; it keeps the video id, whether it plays and its position,
// lets time pass with the main Looper, and tells the listeners (on the main thread) as a video loads,
// starts and ends. Nothing tells it a video's length, so every video lasts VIDEO_LENGTH_MILLIS.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

final class LocalYouTubePlayer implements YouTubePlayer {
	static final int VIDEO_LENGTH_MILLIS = 4 * 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable ending = this::end;
	private PlaybackEventListener playbackListener;
	private PlayerStateChangeListener stateListener;
	private String videoId;
	private boolean started;
	private boolean playing;
	/** Position when playback last started, paused or jumped. */
	private int position;
	private long playingSince;

	@Override
	public void cueVideo(String videoId) {
		open(videoId);
	}

	@Override
	public void loadVideo(String videoId) {
		open(videoId);
		play();
	}

	private void open(String id) {
		handler.removeCallbacks(ending);
		playing = false;
		started = false;
		position = 0;
		videoId = id == null || id.length() == 0 ? null : id;
		handler.post(() -> {
			if (stateListener == null)
				return;
			stateListener.onLoading();
			if (id == null || id.length() == 0)
				stateListener.onError(ErrorReason.NOT_PLAYABLE);
			else
				stateListener.onLoaded(id);
		});
	}

	/**
	 * Plays from the kept position; after the end, from the start again.
	 */
	@Override
	public void play() {
		if (videoId == null || playing)
			return;
		if (position >= VIDEO_LENGTH_MILLIS) {
			position = 0;
			started = false;
		}
		final boolean first = !started;
		started = true;
		playing = true;
		playingSince = SystemClock.uptimeMillis();
		handler.postDelayed(ending, VIDEO_LENGTH_MILLIS - position);
		handler.post(() -> {
			if (first && stateListener != null)
				stateListener.onVideoStarted();
			if (playbackListener != null)
				playbackListener.onPlaying();
		});
	}

	private void end() {
		playing = false;
		position = VIDEO_LENGTH_MILLIS;
		if (stateListener != null)
			stateListener.onVideoEnded();
	}

	@Override
	public void release() {
		handler.removeCallbacksAndMessages(null);
		playing = false;
		videoId = null;
		playbackListener = null;
		stateListener = null;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public int getDurationMillis() {
		return videoId == null ? 0 : VIDEO_LENGTH_MILLIS;
	}

	@Override
	public int getCurrentTimeMillis() {
		if (!playing)
			return position;
		return (int)Math.min(VIDEO_LENGTH_MILLIS, position + SystemClock.uptimeMillis() - playingSince);
	}

	@Override
	public void seekToMillis(final int millis) {
		position = Math.max(0, Math.min(VIDEO_LENGTH_MILLIS, millis));
		if (playing) {
			playingSince = SystemClock.uptimeMillis();
			handler.removeCallbacks(ending);
			handler.postDelayed(ending, VIDEO_LENGTH_MILLIS - position);
		}
		handler.post(() -> {
			if (playbackListener != null)
				playbackListener.onSeekTo(millis);
		});
	}

	@Override
	public void setPlaybackEventListener(PlaybackEventListener listener) {
		playbackListener = listener;
	}

	@Override
	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		stateListener = listener;
	}

	/**
	 * Nothing is drawn, so there is no button to show.
	 */
	@Override
	public void setShowFullscreenButton(boolean show) {
	}
}
