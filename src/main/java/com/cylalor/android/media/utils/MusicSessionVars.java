/*
 * Reads and writes this app's settings and lists of ids through the preference helpers of
 * SessionVars. Each key is the package-name prefix plus a fixed suffix, for example
 * "fm.app.UserID". Each list update first loads the stored list, then hands the key, the id and
 * that list to a helper that writes the result back. Clearing a list stores an empty list rather
 * than deleting the key. Both boolean settings default to true when nothing has been stored.
 */
package com.cylalor.android.media.utils;

import android.content.Context;

import com.cylalor.utilities.SessionVars;

import java.util.ArrayList;

public abstract class MusicSessionVars extends SessionVars {
	
	/**
	 * Overridable prefix for every key below; the key fields call it while the instance
	 * initializes, so an override changes the stored names.
	 */
	public String getPackageName() {
		return "fm.app";
	}
	
	public String RECENTLY_VIEWED_EPISODES_KEY = getPackageName() + ".RecentlyViewedEpisodes";
	public String RECENTLY_VIEWED_TRACKS_KEY = getPackageName() + ".RecentlyViewedTracks";
	public String FAVORITED_TRACKS_KEY = getPackageName() + ".FavoritedTracks";
	public String HI_QUALITY_PREF_KEY = getPackageName() + ".HiQualityPreferred";
	public String PLAYLIST_ENABLED_KEY = getPackageName() + ".EnablePlaylist";
	public String USER_ID = getPackageName() + ".UserID";
	public String REFERRAL_STRING_KEY = getPackageName() + ".InstallReferrer";
	
	
	
	
	public MusicSessionVars(Context context) {
		super(context);
		
	}
	
	
	
	public String getReferrer() {
		// Returns an empty string when no referrer has been stored.
		return getStringPreference(REFERRAL_STRING_KEY, "");
	}
	
	public void setReferrer(String referrer) {
		storeStringPreference(REFERRAL_STRING_KEY, referrer);
	}
	
	
	public String getUserID() {
		// Null when no user id has been saved, so callers must handle a missing id.
		return getStringPreference(USER_ID, null);
	}
	
	public void setUserID(String userID) {
		storeStringPreference(USER_ID, userID);
	}
	
	public static final boolean HI_QUALITY_DEFAULT_PREF = true;
	
	public boolean prefersHiQuality() {
		return getBooleanPreference(HI_QUALITY_PREF_KEY, HI_QUALITY_DEFAULT_PREF);
	}
	
	public void setPrefersHiQuality(boolean preference) {
		storeBooleanPreference(HI_QUALITY_PREF_KEY, preference);
	}
	
	public static final boolean PLAYLIST_ENABLED_DEFAULT_PREF = true;
	
	public boolean playlistEnabled() {
		return getBooleanPreference(PLAYLIST_ENABLED_KEY, PLAYLIST_ENABLED_DEFAULT_PREF);
	}
	
	public void setPlaylistEnabled(boolean preference) {
		storeBooleanPreference(PLAYLIST_ENABLED_KEY, preference);
	}
	
	public void addRecentlyViewedEpisode(String id) {
		// The current list is loaded first so the helper can change it and write the whole list
		// back under the same key.
		ArrayList<String> recentlyViewed = getRecentlyViewedEpisodes();
		addStringToList(RECENTLY_VIEWED_EPISODES_KEY, id, recentlyViewed);
		
	}
	
	public void removeRecentlyViewedEpisode(String id) {
		ArrayList<String> recentlyViewed = getRecentlyViewedEpisodes();
		removeStringFromList(RECENTLY_VIEWED_EPISODES_KEY, id, recentlyViewed);
	}
	
	public void addRecentlyViewedTrack(String id) {
		ArrayList<String> recentlyViewed = getRecentlyViewedTracks();
		addStringToList(RECENTLY_VIEWED_TRACKS_KEY, id, recentlyViewed);
		
	}

	public void removeRecentlyViewedTrack(String id) {
		ArrayList<String> recentlyViewed = getRecentlyViewedTracks();
		removeStringFromList(RECENTLY_VIEWED_TRACKS_KEY, id, recentlyViewed);
	}
	
	
	public void clearRecentlyViewedEpisodes() {
		
		// Writes an empty list, so later reads get an empty list rather than the old ids.
		setStringFromArrayList(RECENTLY_VIEWED_EPISODES_KEY, new ArrayList<String>());
	}

	public void clearRecentlyViewedTracks() {
		setStringFromArrayList(RECENTLY_VIEWED_TRACKS_KEY, new ArrayList<String>());
		
	}
	
	public String getRecentlyViewedEpisodesString() {
		ArrayList<String> episodes = getRecentlyViewedEpisodes();
		
		// Passes null as the separator, leaving the joining format to getStringFromArrayList.
		return getStringFromArrayList(episodes, null);
	}
	
	
	public String getRecentlyViewedEpisodesString(String character) {
		ArrayList<String> episodes = getRecentlyViewedEpisodes();
		
		// Only the first character of the argument is used; an empty string throws
		// StringIndexOutOfBoundsException and null throws NullPointerException.
		return getStringFromArrayList(episodes, character.charAt(0));
	}
	
	public String getRecentlyViewedTracksString() {
		ArrayList<String> tracks = getRecentlyViewedTracks();
		
		return getStringFromArrayList(tracks, null);
	}
	
	
	public String getRecentlyViewedTracksString(String character) {
		ArrayList<String> tracks = getRecentlyViewedTracks();
		
		return getStringFromArrayList(tracks, character.charAt(0));
	}
	
	public ArrayList<String> getRecentlyViewedTracks() {
		// Decodes the stored string for this key into a fresh list on every call.
		return getArrayListFromString(RECENTLY_VIEWED_TRACKS_KEY);
	}
	
	
	public ArrayList<String> getRecentlyViewedEpisodes() {
		return getArrayListFromString(RECENTLY_VIEWED_EPISODES_KEY);
	}
	
	
	public void addFavoriteTrack(String id) {
		ArrayList<String> favorites = getFavoriteTracks();
		// Same load-then-write pattern as the recently viewed lists, under the favorites key.
		addStringToList(FAVORITED_TRACKS_KEY, id, favorites);
		
	}
	
	public String getFavoritedTracksString() {
		ArrayList<String> favorites = getFavoriteTracks();

		return getStringFromArrayList(favorites, null);
	}

	public String getFavoritedTracksString(String character) {
		ArrayList<String> favorites = getFavoriteTracks();

		// As with the other overloads, only the first character is used as the separator.
		return getStringFromArrayList(favorites, character.charAt(0));
	}

	public ArrayList<String> getFavoriteTracks() {
		return getArrayListFromString(FAVORITED_TRACKS_KEY);
	}

	public void clearFavoritedTracks() {
		setStringFromArrayList(FAVORITED_TRACKS_KEY, new ArrayList<String>());
	}


	public void removeFavoriteTrack(String id) {
		ArrayList<String> favorites = getFavoriteTracks();
		// Loads the favorites, then the helper removes the id and writes the list back.
		removeStringFromList(FAVORITED_TRACKS_KEY, id, favorites);
	}
}
