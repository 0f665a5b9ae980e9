// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube Android Player API
// (the results the app tells apart).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS, CLIENT_LIBRARY_UPDATE_REQUIRED, NETWORK_ERROR, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, SERVICE_MISSING;

	/**
	 * The user can mend these by installing, updating or enabling the YouTube service.
	 */
	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
	}
}
