package fm.asot.utils;

import android.content.Context;
import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.cylalor.android.media.utils.MusicSessionVars;

import fm.asot.model.FacebookUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Session state that keeps favorite tracks, recent tracks and recent episodes in Parse while a
 * Facebook-linked Parse user is signed in, and in the superclass's stored preferences otherwise.
 * Every override below picks its path through getParseUser().
 */
public class ASOTSessionVars extends MusicSessionVars {
    
    // Parse Classes !
    static final String kUser = "user";
    public static final String DB_LAST_UPDATED_TIMESTAMP = "fm.asot.DatabaseLastUpdated";
    public static final String EMPTY = "";
    
    static final String Recent_Episodes_Parse_Class = "RecentEpisodes";
    static final String kEpisodeKey = "episodeKey";

    static final String Recent_Tracks_Parse_Class = "RecentTracks";
    static final String kTrackKey = "trackKey";

    static final String Favorite_Tracks_Parse_Class = "FavoriteTracks";
    
    public String HAS_ACCEPTED_LOGIN_TERMS;

    static final String NUM_LAUNCHES_FOR_MARKETING = "fm.asot.NumLaunchesForMarketing";
    static final int MIN_LAUNCHES_TO_SHOW_MARKETING_MESSAGE = 6;
    public static final String HAS_SEEN_MARKETING_MESSAGE = "fm.asot.SeenMarketingMessage";
    public ArrayList<String> recentTracks = new ArrayList<String>();
    public ArrayList<String> recentEpisodes = new ArrayList<String>();
    public ArrayList<String> favoriteTracks = new ArrayList<String>();
    
    //FACEBOOK
    static final String ACCESS_TOKEN_KEY = "fm.asot.FacebookAccessToken";
    static final String ACCESS_EXPIRES_KEY = "fm.asot.FacebookAccessExpires";
    public FacebookUser facebookUser = null;
    
    public ASOTSessionVars(Context context) {
    	super(context);
        // getPackageName() is overridden to return "fm.asot", so this key is always
        // "fm.asot.LoginTermsAccepted". It does not depend on the Context's package.
        HAS_ACCEPTED_LOGIN_TERMS = getPackageName() + ".LoginTermsAccepted";
    }

    /**
     * Starts the three background loads. An exception from one step stops the steps after it and
     * is only logged.
     */
    public void initParseObjects() {
        try {
	        initFavTracks();
	        initRecentEpisodes();
	        initRecentTracks();
        } catch (Exception e) {
        	Log.d("ASOTfm", "Error initing parse objects");
        }
    }
    
    /**
     * Clears the lists in place, so anything holding a reference to them sees them empty.
     */
    public void resetParseObjects() {
        favoriteTracks.clear();
        recentEpisodes.clear();
        recentTracks.clear();
    }
    
    /**
     * A null user is created under the lock, and the second null check keeps two threads from both
     * logging in. The listener gets onAlreadyLoggedIn only when the existing user is valid.
     */
    public void initFacebookUser(FacebookUser.IFacebookLoginListener listener) {
        if (this.facebookUser == null)
        synchronized (this) {
            if (this.facebookUser == null) {
                this.facebookUser = FacebookUser.login(listener);
            }
        }
        else if (this.facebookUser != null && !this.facebookUser.isValid){
        	
            this.facebookUser.initFacebookData();
        }
    	else
    		listener.onAlreadyLoggedIn(facebookUser);
    }
    
    /**
     * Clears the in-memory Parse lists so the next user never sees the previous user's items. The
     * superclass's stored preferences are left as they are.
     */
    public void logoutFacebookUser() {
        if (this.facebookUser != null) {
            this.facebookUser.logout();
            this.facebookUser = null;
            resetParseObjects();
        }
    }
    
    

    @Override
	public String getPackageName() {
		// This is a fixed value, so every preference key built from it stays the same whatever the
		// Context's package is.
		return "fm.asot";
	}

	/**
     * Gets the collection of ids of the Favorite Tracks
     *
     * @return Collection of String Ids of the Favorite Tracks
     */
    @Override
    public ArrayList<String> getFavoriteTracks(){
        // Returns the live list, not a copy, so changes a caller makes to it change this session's
        // state.
        ParseUser user = getParseUser();
        if (user != null)
            return this.favoriteTracks;
        return super.getFavoriteTracks();
    }

    //region Login Terms
    public Boolean hasAcceptedLoginTerms() {
        return getBooleanPreference(HAS_ACCEPTED_LOGIN_TERMS, false);
    }

    public void acceptedLoginTerms() {
        storeBooleanPreference(HAS_ACCEPTED_LOGIN_TERMS, true);
    }
    //endregion

    //region Marketing
    public Boolean hasSeenMarketingMessage() {
        return getBooleanPreference(HAS_SEEN_MARKETING_MESSAGE, false);
    }

    public void seenMarketingMessage(boolean set) {
        storeBooleanPreference(HAS_SEEN_MARKETING_MESSAGE, set);
        // After the message is marked seen, the count starts over from 0, so seven more calls pass
        // before it shows again.
        if (set)
            storeIntPreference(NUM_LAUNCHES_FOR_MARKETING, 0);
    }

    public boolean shouldShowMarketingMessage() {
        boolean shouldShow = false;
        // Worked numbers: the first seven calls return false and raise the count to 7. From the
        // eighth call on it returns true and stops counting.
        int timesLaunched = getIntPreference(NUM_LAUNCHES_FOR_MARKETING, 0);
        if (timesLaunched > MIN_LAUNCHES_TO_SHOW_MARKETING_MESSAGE){
            shouldShow = true;
        }
        else {
            storeIntPreference(NUM_LAUNCHES_FOR_MARKETING, timesLaunched+1);
        }
        return shouldShow;
    }

    public String getLastUpdatedTimestamp() {
    	// Returns EMPTY when no timestamp has ever been stored.
    	return getStringPreference(DB_LAST_UPDATED_TIMESTAMP, EMPTY);
    }

    public void setLastUpdatedTimestamp(String timestamp) {
        storeStringPreference(DB_LAST_UPDATED_TIMESTAMP, timestamp);
    }

    public String getAccessToken() {
    	// Returns null when no token is stored.
    	return getStringPreference(ACCESS_TOKEN_KEY, null);
    }

    public void setAccessToken(String token) {
        storeStringPreference(ACCESS_TOKEN_KEY, token);
    }

    public long getAccessExpires() {
    	// Returns 0 when no expiry is stored.
    	return getLongPreference(ACCESS_EXPIRES_KEY, 0);
    }
    
    public void setAccessExpires(long expires) {
        storeLongPreference(ACCESS_EXPIRES_KEY, expires);
    }
    //endregion

    //region PARSE OVERRIDES
    /**
     * Gets the collection of ids of the recently Episodes that were viewed
     *
     * @return Collection of String Ids of the recenly viewed episodes
     */
    @Override
    public ArrayList<String> getRecentlyViewedEpisodes(){
        ParseUser user = getParseUser();
        if (user != null)
            return this.recentEpisodes;
        return super.getRecentlyViewedEpisodes();
    }

    /**
     * Gets the collection of ids of the recently TRACKS that were viewed
     *
     * @return Collection of String Ids of the recenly viewed tracks
     */
    @Override
    public ArrayList<String> getRecentlyViewedTracks(){
        ParseUser user = getParseUser();
        if (user != null)
            return this.recentTracks;
        return super.getRecentlyViewedTracks();
    }

    /**
     * get a list of favorite tracks
     * @return list of favorite tracks
     */
    @Override
    public String getFavoritedTracksString() {
        ParseUser user = getParseUser();
        if (user != null)
            return getStringFromArrayList(this.favoriteTracks, null);
        return super.getFavoritedTracksString();
    }

    /**
     * get a list of recently viewed Episodes
     * @return list of recently viewed Episodes
     */
    @Override
    public String getRecentlyViewedEpisodesString() {
        ParseUser user = getParseUser();
        if (user != null)
            return getStringFromArrayList(this.recentEpisodes, null);
        return super.getRecentlyViewedEpisodesString();
    }

    /**
     * get a list of recently viewed Tracks
     * @return list of recently viewed Tracks
     */
    @Override
    public String getRecentlyViewedTracksString() {
        ParseUser user = getParseUser();
        if (user != null)
            return getStringFromArrayList(this.recentTracks, null);
        return super.getRecentlyViewedTracksString();
    }

    /**
     * Never returns null. A null list gives an empty result, and rows without the key are skipped.
     */
    protected ArrayList<String> parseObjectAsStringList(List<ParseObject> objects, String key) {
        ArrayList<String> ret = new ArrayList<String>();

        if (objects != null) {
            for (ParseObject o : objects) {
                String value = o.getString(key);
                if (value != null) {
                    ret.add(value);
                }
            }

            return ret;
        }

        return ret;
    }

    /**
     * Migrates the lists returned by the overridden getters. When a user is linked, these are the
     * Parse-backed lists rather than the stored preferences.
     */
    public void doParseMigration() {
        // Grab the current user, and start loading stored items into Parse
        ParseUser user = ParseUser.getCurrentUser();

        // If we don't have a user, we can't do anything
        if (ParseFacebookUtils.isLinked(user)) {
            migrateFavTracks(user, this.getFavoriteTracks());
            migrateRecentTracks(user, this.getRecentlyViewedTracks());
            migrateRecentEpisodes(user, this.getRecentlyViewedEpisodes());
        }
    }

    public boolean needsPopulation() {
        // Uses the overridden getters, so for a linked user this checks the Parse-backed lists.
        return this.getFavoriteTracks().isEmpty() &&
                this.getRecentlyViewedTracks().isEmpty() &&
                this.getRecentlyViewedEpisodes().isEmpty();
    }

    public boolean hasStoredPrefs() {
        // Calls super to bypass the Parse overrides, so this checks only the locally stored
        // preferences.
        return super.getFavoriteTracks().size() > 0 ||
                super.getRecentlyViewedTracks().size() > 0 ||
                super.getRecentlyViewedEpisodes().size() > 0;
    }

    public void doStoredPrefToParseMigration() {
        // Grab the current user, and start loading stored items into Parse
        ParseUser user = ParseUser.getCurrentUser();

        // If we don't have a user, we can't do anything
        if (ParseFacebookUtils.isLinked(user)) {
            // Calling super
            List<String> favTracks = super.getFavoriteTracks();

            if (favTracks != null && !favTracks.isEmpty()) {
                this.migrateFavTracks(user, favTracks);
            }

            List<String> recentTracks = super.getRecentlyViewedTracks();

            if (recentTracks != null && !recentTracks.isEmpty()) {
                this.migrateRecentTracks(user, recentTracks);
            }

            List<String> recentEpisodes = super.getRecentlyViewedEpisodes();

            if (recentEpisodes != null && !recentEpisodes.isEmpty()) {
                this.migrateRecentEpisodes(user, recentEpisodes);
            }
        }
    }


    public void initFavTracks(){
        initParseList(Favorite_Tracks_Parse_Class, this.favoriteTracks, kTrackKey);
    }

    public void initRecentEpisodes(){
        initParseList(Recent_Episodes_Parse_Class, this.recentEpisodes, kEpisodeKey);
    }

    public void initRecentTracks() {
        initParseList(Recent_Tracks_Parse_Class, this.recentTracks, kTrackKey);
    }

    /**
     * The list is updated in place with clear and addAll, so the field keeps pointing at the same
     * object. When the query fails, the list stays unchanged.
     */
    public void initParseList(String clz, final List<String> stringsToUpdate, final String key){
        ParseUser user = ParseUser.getCurrentUser();
        // Calls isNew() on the current user directly, so a current user must exist here.
        if (!user.isNew()) {
            // track by user
            ParseQuery<ParseObject> q = new ParseQuery<ParseObject>(clz);
            // With CACHE_THEN_NETWORK, Parse can call done twice: once with cached rows and once
            // with network rows. Clearing first makes each call replace the contents instead of
            // appending to them.
            q.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            q.whereEqualTo(kUser, user);
            // Only the first 500 rows for the user are loaded.
            q.setLimit(500);
            q.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> results, ParseException exception) {
                    if (exception == null) {
                        synchronized (this) {
                            // Grab the object ids we care about
                            stringsToUpdate.clear();
                            stringsToUpdate.addAll(parseObjectAsStringList(results, key));
                        }
                    }
                }
            });
        }
    }


    /**
     * Downloads the user's server favorites, then uploads each id from toMigrate that is not
     * already on the server. Each uploaded id is moved out of local preferences, and back into them
     * if the upload fails. When the download fails, nothing is moved.
     */
    public void migrateFavTracks(final ParseUser user, final List<String> toMigrate){
        // Array of fav tracks
        ParseQuery<ParseObject> favTracksQry = new ParseQuery<ParseObject>(Favorite_Tracks_Parse_Class);
        favTracksQry.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        favTracksQry.whereEqualTo(kUser, user);
        favTracksQry.setLimit(500);
        favTracksQry.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException exception) {
                // Without the server's list nothing is known to be there yet, so nothing moves
                if (exception != null) return;
                synchronized(this) {
                    // Grab the object ids we care about
                    favoriteTracks = parseObjectAsStringList(results, kTrackKey);
                }
                List<ParseObject> newFavTracks = new ArrayList<ParseObject>();
                for (String fav : toMigrate) {
                    // Null and empty ids are skipped. Each migrated id is added to favoriteTracks
                    // right away, so a repeated id in toMigrate is uploaded only once.
                    if (fav != null && fav.length() > 0 && !favoriteTracks.contains(fav)) {
                        newFavTracks.add(newUserObject(Favorite_Tracks_Parse_Class, new String[] {kTrackKey, fav}, user));

                        // Remove locally, add locally
                        ASOTSessionVars.super.removeFavoriteTrack(fav);
                        favoriteTracks.add(fav);
                    }
                }

                // Save out local fav Tracks that could be migrated to the user
                if (!newFavTracks.isEmpty()) {
                    ParseObject.saveAllInBackground(newFavTracks, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // A failed save puts the ids back into local preferences
                            if (e != null)
                                for (ParseObject o : newFavTracks)
                                    ASOTSessionVars.super.addFavoriteTrack(o.getString(kTrackKey));
                        }
                    });
                }
            }
        });
    }

    /**
     * Works the same way as migrateFavTracks, but for recently viewed tracks.
     */
    public void migrateRecentTracks(final ParseUser user, final List<String> toMigrate){
        // Array of Recent Tracks
        ParseQuery<ParseObject> tracksQry = new ParseQuery<ParseObject>(Recent_Tracks_Parse_Class);
        tracksQry.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        tracksQry.whereEqualTo(kUser, user);
        tracksQry.setLimit(500);
        tracksQry.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException exception) {
                // Without the server's list nothing is known to be there yet, so nothing moves
                if (exception != null) return;
                synchronized(this) {
                    // Grab the object ids we care about
                    recentTracks = parseObjectAsStringList(results, kTrackKey);
                }
                List<ParseObject> newRecentTracks = new ArrayList<ParseObject>();
                for (String trackKey : toMigrate) {
                    // An id added to recentTracks below is skipped if it appears again in
                    // toMigrate.
                    if (trackKey != null && trackKey.length() > 0 && !recentTracks.contains(trackKey)) {
                        newRecentTracks.add(newUserObject(Recent_Tracks_Parse_Class, new String[] { kTrackKey, trackKey }, user));

                        // Remove locally, add locally
                        ASOTSessionVars.super.removeRecentlyViewedTrack(trackKey);
                        recentTracks.add(trackKey);
                    }
                }

                // Save out local recent Tracks that could be migrated to the user
                if (!newRecentTracks.isEmpty()) {
                    ParseObject.saveAllInBackground(newRecentTracks, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // A failed save puts the ids back into local preferences
                            if (e != null)
                                for (ParseObject o : newRecentTracks)
                                    ASOTSessionVars.super.addRecentlyViewedTrack(o.getString(kTrackKey));
                        }
                    });
                }
            }
        });
    }

    /**
     * Works the same way as migrateFavTracks, but for recently viewed episodes. The query limit
     * here is 1000 rows instead of 500.
     */
    public void migrateRecentEpisodes(final ParseUser user, final List<String> toMigrate){
        // Grab user's recently viewed episodes
        ParseQuery<ParseObject> episodesQry = new ParseQuery<ParseObject>(Recent_Episodes_Parse_Class);
        episodesQry.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        episodesQry.whereEqualTo(kUser, user);
        episodesQry.setLimit(1000);
        episodesQry.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException exception) {
                // Without the server's list nothing is known to be there yet, so nothing moves
                if (exception != null) return;
                synchronized(this) {
                    // Grab the object ids we care about
                    recentEpisodes = parseObjectAsStringList(results, kEpisodeKey);
                }
                List<ParseObject> newRecentEpisodes = new ArrayList<ParseObject>();
                for (String episodeKey : toMigrate) {
                    if (episodeKey != null && episodeKey.length() > 0 && !recentEpisodes.contains(episodeKey)) {
                        newRecentEpisodes.add(newUserObject(Recent_Episodes_Parse_Class, new String[] { kEpisodeKey, episodeKey }, user));

                        // Remove locally, add locally
                        ASOTSessionVars.super.removeRecentlyViewedEpisode(episodeKey);
                        recentEpisodes.add(episodeKey);
                    }
                }

                // Save out local recent Episodes that could be migrated to the user
                if (!newRecentEpisodes.isEmpty()) {
                    ParseObject.saveAllInBackground(newRecentEpisodes, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // A failed save puts the ids back into local preferences
                            if (e != null)
                                for (ParseObject o : newRecentEpisodes)
                                    ASOTSessionVars.super.addRecentlyViewedEpisode(o.getString(kEpisodeKey));
                        }
                    });
                }
            }
        });
    }

    /**
     * keyValue[0] is the column name and keyValue[1] its value, so the array needs at least two
     * entries. The ACL built from user limits read and write access to that user.
     */
    protected ParseObject newUserObject(String clz, String[] keyValue, ParseUser user) {
        ParseObject ret = new ParseObject(clz);
        ret.setACL(new ParseACL(user));
        ret.put(kUser, user);
        ret.put(keyValue[0], keyValue[1]);

        return ret;
    }
    
    /**
     * Adds a Track id to the collection of Favorite Tracks.
     *
     * @param id A Track id to be added
     */
    @Override
    public void addFavoriteTrack(String id){
    	ParseUser user = getParseUser();
        if (user != null) {

            // The contains check keeps the list free of duplicates. The list changes immediately,
            // and saveEventually queues the server save, which can finish later, even after the
            // app goes offline.
            if (!favoriteTracks.contains(id)) {
                favoriteTracks.add(id);
                ParseObject favTrack = newUserObject(Favorite_Tracks_Parse_Class, new String[] { kTrackKey, id }, user);
                favTrack.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });
            }
        } else {
            // Calling super
            super.addFavoriteTrack(id);
        }
    }

    /**
     * Adds a Episode id to the collection of Recently Viewed Episodes.
     *
     * @param id An Episode id to be added
     */
    @Override
    public void addRecentlyViewedEpisode(String id){
    	ParseUser user = getParseUser();
        if (user != null) {
            if (!recentEpisodes.contains(id)) {
            	recentEpisodes.add(id);
                ParseObject recentEpisode = newUserObject(Recent_Episodes_Parse_Class, new String[] { kEpisodeKey, id }, user);
                recentEpisode.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });
            }
        } else {
            // Calling super
            super.addRecentlyViewedEpisode(id);
        }
    }
    
    /**
     * Gets the Parse User object. If the Facebook user is not linked it will return null. 
     * @return ParseUser object only if Facebook is linked with Parse. Else returns null
     */
    protected ParseUser getParseUser(){
    	// Returns null unless the current user is linked with Facebook. That null is the signal
    	// the overrides use to fall back to local preferences.
    	ParseUser user = ParseUser.getCurrentUser();
        if (ParseFacebookUtils.isLinked(user)) {
        }
        else {
        	user = null;
        }
        return user;
    }

    /**
     * Adds a Track id to the collection of Recently Viewed Tracks.
     *
     * @param id A Track id to be added
     */
    @Override
    public void addRecentlyViewedTrack(String id){
    	ParseUser user = getParseUser();
        if (user != null) {
            if (!recentTracks.contains(id)) {
                recentTracks.add(id);
                ParseObject recentTrack = newUserObject(Recent_Tracks_Parse_Class, new String[] { kTrackKey, id }, user);
                recentTrack.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                    }
                });
            }
        } else {
            // Calling super
            super.addRecentlyViewedTrack(id);
        }
    }

    /**
     * Removes a Track id from the collection of Favorite Tracks.
     *
     * @param id A Track id to be removed
     */
    @Override
    public void removeFavoriteTrack(String id){
    	ParseUser user = getParseUser();
        if (user != null) {
        	final String itemId = id;
        	HashSet<String> ids = new HashSet<String>();
            ids.add(id);
            // Deletes every server row for this user with this id, so duplicate rows are removed
            // too. The local list is updated without waiting for the deletion.
            deleteAllParseObjects(Favorite_Tracks_Parse_Class, user, ids, kTrackKey, 
            		new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                        }
                    });
            favoriteTracks.remove(itemId);
        } else {
            super.removeFavoriteTrack(id);
        }
    }
    
    /**
     * Removes a Episode id from the collection of Recently Viewed Episodes.
     *
     * @param id A Episode id to be removed
     */
    @Override
    public void removeRecentlyViewedEpisode(String id){
    	ParseUser user = getParseUser();
        if (user != null) {
        	final String itemId = id;
        	HashSet<String> ids = new HashSet<String>();
            ids.add(id);
            deleteAllParseObjects(Recent_Episodes_Parse_Class, user, ids, kEpisodeKey, 
            		new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                        }
                    });
            recentEpisodes.remove(itemId);
        } else {
            super.removeRecentlyViewedEpisode(id);
        }
    }
    
    /**
     * Removes a Track id from the collection of Recently viewed Tracks.
     *
     * @param id A Track id to be removed
     */
    @Override
    public void removeRecentlyViewedTrack(String id){
        ParseUser user = getParseUser();
        if (user != null) {
        	final String itemId = id;
        	HashSet<String> ids = new HashSet<String>();
            ids.add(id);
            deleteAllParseObjects(Recent_Tracks_Parse_Class, user, ids, kTrackKey, 
            		new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                        }
                    });
            recentTracks.remove(itemId);
        } else {
            super.removeRecentlyViewedTrack(id);
        }
    }
    
    /**
     * Finds this user's rows in clz whose criteria column matches any of values, then queues a
     * delete for each one. When the query fails or matches nothing, nothing is deleted and cb is
     * never called.
     */
    protected void deleteAllParseObjects(String clz, ParseUser user, Collection<String> values, String criteria, final DeleteCallback cb) {
        // track by user
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(clz);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereEqualTo(kUser, user);
        query.whereContainedIn(criteria, values);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> results, ParseException exception) {
                if (results != null && !results.isEmpty()) {
                    for(ParseObject result : results) {
                    	result.deleteEventually(cb);
                    }
                }
            }
        });
    }
    
    /**
     * Removes all the FavoritedTracks
     */
    @Override
    public void clearFavoritedTracks(){
    	ParseUser user = getParseUser();
        if (user != null) {
            // The server rows to delete are selected by the ids in the list at the moment of the
            // call. The list is then cleared without waiting for the deletes.
            deleteAllParseObjects(Favorite_Tracks_Parse_Class, user, favoriteTracks, kTrackKey, 
            		new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                        }
                    });
            favoriteTracks.clear();
        } else {
            super.clearFavoritedTracks();
        }
    }

    /**
     * Removes all the recently viewed Episodes
     */
    @Override
    public void clearRecentlyViewedEpisodes(){
        ParseUser user = getParseUser();
        if (user != null) {
            deleteAllParseObjects(Recent_Episodes_Parse_Class, user, recentEpisodes, kEpisodeKey, 
            		new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                        }
                    });
            recentEpisodes.clear();
        } else {
            super.clearRecentlyViewedEpisodes();
        }
    }
    
    /**
     * Removes all the recently viewed Tracks 
     */
    @Override
    public void clearRecentlyViewedTracks(){
         ParseUser user = getParseUser();
        if (user != null) {
            deleteAllParseObjects(Recent_Tracks_Parse_Class, user, recentTracks, kTrackKey, 
            		new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                        }
                    });
            recentTracks.clear();
        } else {
            super.clearRecentlyViewedTracks();
        }
    }
    //endregion
}
