// Stand-in for com.google.android.youtube.player.YouTubeApiServiceUtil of the YouTube Android Player API.
// The stand-in player is built in, so the service is always available.
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {
	private YouTubeApiServiceUtil() {
	}

	public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
		return YouTubeInitializationResult.SUCCESS;
	}
}
