/*
 * Shows the user's profile: a name and photo from a valid FacebookUser, counts of recent episodes,
 * recent tracks and favourites, and a list of favourite tracks read from the database. All figures
 * come from sessionVars. onCreate binds the text views before initProfileInfo, because
 * initProfileStats writes into them. The counts are recomputed on every resume, while the
 * favourites list is built only once per creation.
 */
package fm.asot.screens;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.android.media.model.Track;
import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.sqlite.DatabaseUtils;
import com.cylalor.ui.ActionBar;
import com.cylalor.utilities.BitmapUtils;

import fm.asot.R;
import fm.asot.list.TracksAdapter;
import fm.asot.model.FacebookUser;
import fm.asot.sqlite.ASOTDb;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileScreen extends ASOTScreen {

	ImageView profileImageView = null;
	TextView profileNameView = null;
	TextView profileNumRecentEpisodes = null;
	TextView profileNumRecentTracks = null;
	TextView profileNumFavs = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        profileNameView = getStyledTextView(R.id.profile_user_name);
        profileNumRecentEpisodes= getStyledTextView(R.id.profile_num_recent_episodes, "fonts/TitilliumWeb_SemiBold.ttf");
        profileNumRecentTracks= getStyledTextView(R.id.profile_num_recent_tracks, "fonts/TitilliumWeb_SemiBold.ttf");
        profileNumFavs = getStyledTextView(R.id.profile_num_favs, "fonts/TitilliumWeb_SemiBold.ttf");
        getStyledTextView(R.id.profile_num_recent_episodes_label);
        getStyledTextView(R.id.profile_num_recent_tracks_label);
        getStyledTextView(R.id.profile_num_favs_label);
        profileImageView = (ImageView)findViewById(R.id.profile_image);
        title = getString(R.string.profile_screen_title);
        initProfileInfo();
        initFavoriteTracks();
    }
    
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(actionBar != null) {
			// Added only when an action bar exists; the share action opens a chooser for a
			// plain-text message built from the share_asot_text string.
			actionBar.addAction(new ActionBar.Action() {

				@Override
				public void performAction(View view) {
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ASOTUnofficial");  
					shareIntent.putExtra(Intent.EXTRA_TEXT, ProfileScreen.this.getString(R.string.share_asot_text));  
					Intent toStart = Intent.createChooser(shareIntent, "Share ASOT");
					trackEvent("Profile", "ShareApp", toStart.getScheme(), -1);
					startActivity(toStart);
				}

				@Override
				public int getDrawable() {
					return R.drawable.share;
				}
				
			});
		}
	}

	/**
	 * Clears favourites in the session only; the count on screen refreshes on the next resume, and
	 * the list only when the screen is recreated.
	 */
	protected void clearFavTracks() {
		sessionVars.clearFavoritedTracks();
		Toast.makeText(this, getResources().getString(R.string.cleared_favorite_tracks), 2500).show();
	}
	
	/**
	 * Empties both the recent-episode and the recent-track histories, followed by a single toast.
	 */
	protected void clearRecents() {
		sessionVars.clearRecentlyViewedEpisodes();
		sessionVars.clearRecentlyViewedTracks();
		Toast.makeText(this, getResources().getString(R.string.cleared_recent_episodes), 2500).show();
	}
	
    protected void initFavoriteTracks() {
    	TextView msg = (TextView)findViewById(R.id.profile_no_tracks_played_msg);
    	// With no favourite tracks to list, only the message is shown and no query runs.
    	if(sessionVars.getFavoriteTracks().isEmpty()) {
    		msg.setVisibility(View.VISIBLE);
    	}
    	else {
    		msg.setVisibility(View.GONE);
    		fetchFavoriteTracks();
    	}
    }
    
    protected void fetchFavoriteTracks() {
    	
        Cursor results = null;
        ListView list = (ListView)findViewById(R.id.profile_fav_tracks);
        try {
			ASOTDb db = ASOTDb.getInstance(this);
			
        	// The favourites string is spliced into the IN ( ) list rather than bound as a
        	// parameter, so it must already be a comma-separated list of track keys; rows come
        	// back newest key first.
        	String finalQuery = String.format(
        		"SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E " + 
        		"WHERE T.pk in ( %s ) AND T.artistIndex = A.pk AND T.episodeIndex = E.pk " + 
        		"ORDER BY T.pk desc", 
        		sessionVars.getFavoritedTracksString());
	        results = db.query(finalQuery, null);
            // Rows are copied into maps, so the cursor can be closed in finally while the adapter
            // keeps its data.
            final ArrayList<HashMap<String, Object>> values = DatabaseUtils.getResultsTable(results);
	        ResultsListAdapter adapter = new TracksAdapter(this, R.layout.tracks_list_item_episode_detail, values);
	        list.setAdapter(adapter);
	        // Passes an empty callback, so a click triggers only what getTrackOnClick does itself.
	        list.setOnItemClickListener(this.getTrackOnClick(R.layout.tracks_list_item_episode_detail, values, new ITrackClickListener() {

				@Override
				public void onTrackClick(Track track) {
				}
	        	
	        }));
	        adapter.notifyDataSetChanged();
	        list.invalidate();    	
        }
        catch(Exception e) {
        	// A failed query leaves the list empty and is only logged.
        	Log.e("ASOTfm", e.toString());
        }
        finally {
	        if(results != null) {
	        	results.close();
	        }
        }
		
    }

	
	protected void initProfileInfo() {
		// Without a valid FacebookUser, the name view is hidden and no image is loaded.
		if(sessionVars.facebookUser != null && sessionVars.facebookUser.isValid) {
			initUserProfile(sessionVars.facebookUser);
		}
		else {
			initUserProfile(null, null);
		}
		initProfileStats();
	}
	
	protected void initProfileStats() {
		profileNumRecentEpisodes.setText(Integer.toString(sessionVars.getRecentlyViewedEpisodes().size()));
		profileNumFavs.setText(Integer.toString(sessionVars.getFavoriteTracks().size()));
		profileNumRecentTracks.setText(Integer.toString(sessionVars.getRecentlyViewedTracks().size()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		initProfileStats();
	}
    
    protected void initUserProfile(FacebookUser fbuser) {
    	// Joins the first and last names with a space; a null part appears as the text null.
    	initUserProfile(
    			fbuser.firstName + " " + fbuser.lastName,
    			fbuser.profileImageURL);
    }
    
    protected void initUserProfile(final String name, final String profileURL) {
    	// Posted to the UI thread, so this can be called from a background callback.
    	runOnUiThread(new Runnable() {
			public void run() {
				if(name != null) {
					profileNameView.setText(name);
					profileNameView.setVisibility(View.VISIBLE);
				}
				else {
					profileNameView.setVisibility(View.GONE);
				}
		
				if(profileURL != null) {
					// Hands the URL and the target view to BitmapUtils.getBitmap to fill.
					BitmapUtils.getBitmap(profileURL, profileImageView);
				}
				
			}
    	});
    }

	@Override
	protected String getScreenName() {
		return "Profile";
	}
}
