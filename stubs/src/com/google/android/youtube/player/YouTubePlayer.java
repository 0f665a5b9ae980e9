// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API
// (the members and nested types the app uses). LocalYouTubePlayer implements it.
package com.google.android.youtube.player;

public interface YouTubePlayer {
	void cueVideo(String videoId);

	void loadVideo(String videoId);

	void play();

	void release();

	boolean isPlaying();

	int getDurationMillis();

	int getCurrentTimeMillis();

	void seekToMillis(int millis);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setShowFullscreenButton(boolean show);

	interface Provider {
	}

	enum ErrorReason {
		NOT_PLAYABLE
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}
}
