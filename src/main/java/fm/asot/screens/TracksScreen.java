/*
 * Lists the tracks of one episode, which is passed in the launching intent as a parcelable under
 * INTENT_EXTRA_EPISODE_KEY. When the episode is present, initListView records it as recently
 * viewed, builds the title and fills the list from a query on the episode number. When the episode
 * has a non-empty soundcloudID, a label is shown, and onPostCreate adds a play action that starts
 * EpisodePlayerScreen with the same episode. Closing goes through fadeOutFinish.
 */
package fm.asot.screens;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.android.media.model.Episode;
import com.cylalor.android.media.model.Track;
import com.cylalor.logging.Logger;
import com.cylalor.sqlite.DatabaseUtils;
import com.cylalor.ui.ActionBar;

import fm.asot.R;
import fm.asot.list.TracksAdapter;
import fm.asot.sqlite.ASOTDb;

import java.util.ArrayList;
import java.util.HashMap;

public class TracksScreen extends ASOTScreen {
	public static final String INTENT_EXTRA_EPISODE_KEY = "episode";
	public static final String CLASS_NAME = "fm.asot.screens.TracksScreen";
	/**
	 * Suffix templates appended to the title; %s receives the year chosen in
	 * updateTitleIfNecessary.
	 */
	private static String YEAR_MIX_TITLE =" (Year Mix %s)";
	private static String TUNE_OF_THE_YEAR_TITLE =" (Top 20 %s)";
	
	Episode episode;
	/**
	 * Rows of the last query, one map per track; they are also handed to the click handler to
	 * resolve the tapped item.
	 */
	ArrayList<HashMap<String, Object>> values = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracks);
    
        final Bundle extras = getIntent().getExtras();
        // With no episode the list stays empty, but the label check, the stream button and the
        // screen name still handle the null.
        episode = (Episode)extras.getParcelable(INTENT_EXTRA_EPISODE_KEY);
        if(episode != null) {
        	initListView();
        }
        initLiveStreamLabel();
    }
    
    protected void initLiveStreamLabel() {
    	TextView tv = (TextView)findViewById(R.id.set_available_label);
        if(episode != null && episode.soundcloudID != null && episode.soundcloudID.length() > 0) {
        	tv.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Called from onPostCreate; it does nothing without an action bar or a non-empty soundcloudID.
     */
    protected void initStreamButton() {
        if(episode != null && episode.soundcloudID != null && episode.soundcloudID.length() > 0 && actionBar != null) {
        	actionBar.addAction(new ActionBar.Action() {
				@Override
				public int getDrawable() {
					return R.drawable.play_all;
				}

				@Override
				public void performAction(View view) {
		        	Intent i = new Intent();
		        	// Targets the player by package and class name; the episode parcelable goes
		        	// under the same extra key this screen reads.
		        	i.setClassName("fm.asot", "fm.asot.screens.EpisodePlayerScreen");
		        	// The no-animation flag suppresses the default transition, and
		        	// overridePendingTransition then applies right_to_left for both enter and
		        	// exit.
		        	i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        	i.putExtra(INTENT_EXTRA_EPISODE_KEY, episode);
		    		startActivity(i);
		    		TracksScreen.this.overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
				}
        		
        	});
        }

    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initStreamButton();
	}
	
	protected void registerRecentView(String episode) {
		sessionVars.addRecentlyViewedEpisode(episode);
	}
	
	/**
	 * Appends a suffix for fixed episode numbers, each mapped to either a Top 20 year or a Year
	 * Mix year. For example, "129" with the title "Episode 129" gives "Episode 129 (Top 20 2003)".
	 * Any other number, or null, returns the title unchanged. Each number appears once in the
	 * chain, so at most one suffix is added.
	 */
	protected String updateTitleIfNecessary(String episodeNumber, String title) {
		
		String tuneOfTheYear = null;
		String yearMix = null;
        if(episodeNumber != null) {
	    	if(episodeNumber.equals("78"))  {
	    		tuneOfTheYear="2002";
	    	}
	    	else if(episodeNumber.equals("129"))  {
	    		tuneOfTheYear="2003";
	    	}
	    	else if(episodeNumber.equals("181"))  {
	    		tuneOfTheYear="2004";
	    	}
	    	else if(episodeNumber.equals("228"))  {
	    		tuneOfTheYear="2005";
	    	}
	    	else if(episodeNumber.equals("280"))  {
	    		tuneOfTheYear="2006";
	    	}
	    	else if(episodeNumber.equals("331"))  {
	    		tuneOfTheYear="2007";
	    	}
	    	else if(episodeNumber.equals("383"))  {
	    		tuneOfTheYear="2008";
	    	}
	    	else if(episodeNumber.equals("436"))  {
	    		tuneOfTheYear="2009";
	    	}
	    	else if(episodeNumber.equals("488"))  {
	    		tuneOfTheYear="2010";
	    	}
	    	else if(episodeNumber.equals("540"))  {
	    		tuneOfTheYear="2011";
	    	}
	    	else if(episodeNumber.equals("592"))  {
	    		tuneOfTheYear="2012";
	    	}
	    	else if(episodeNumber.equals("644"))  {
	    		tuneOfTheYear="2013";
	    	}
	    	else if(episodeNumber.equals("182"))  {
	    		yearMix="2004";
	    	}
	    	else if(episodeNumber.equals("229"))  {
	    		yearMix="2005";
	    	}
	    	else if(episodeNumber.equals("281"))  {
	    		yearMix="2006";
	    	}
	    	else if(episodeNumber.equals("332"))  {
	    		yearMix="2007";
	    	}
	    	else if(episodeNumber.equals("384"))  {
	    		yearMix="2008";
	    	}
	    	else if(episodeNumber.equals("437"))  {
	    		yearMix="2009";
	    	}
	    	else if(episodeNumber.equals("489"))  {
	    		yearMix="2010";
	    	}
	    	else if(episodeNumber.equals("541"))  {
	    		yearMix="2011";
	    	}
	    	else if(episodeNumber.equals("593"))  {
	    		yearMix="2012";
	    	}
	    	else if(episodeNumber.equals("645"))  {
	    		yearMix="2013";
	    	}
        }
    	
    	if(tuneOfTheYear != null)  {
			title = title + String.format(TUNE_OF_THE_YEAR_TITLE, tuneOfTheYear);
		}
		else if(yearMix != null){
			title = title + String.format(YEAR_MIX_TITLE, yearMix);
		}
    	
		return title;
	}
	
	public void initListView() {
		
		ListView list = (ListView) findViewById(R.id.episode_tracks);
		final String episodeNumber = episode.episodeNumber;
		// Recorded before the query, so the episode enters the history even if fetching fails.
		registerRecentView(episodeNumber);
		getFont(getAssets(), "fonts/TitilliumWeb_SemiBold.ttf");
		// Episode "0" takes its title from a string resource; every other value, including null,
		// becomes "Episode " plus the number.
		title = (episodeNumber != null && episodeNumber.equals("0")) ? getString(R.string.episode_0_title) : "Episode " + episodeNumber;
		title = updateTitleIfNecessary(episodeNumber, title);
		Cursor results = null;
		try {
			ASOTDb db = ASOTDb.getInstance(this);
	        // The episode number is bound as a parameter; tracks come back in their sort order,
	        // joined with the artist name and the episode columns.
	        results = db.query("SELECT T.pk as TrackKey, T.*, E.*, A.artistName "
	        		+ "FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E " + 
        		"WHERE E.episodeNumber = ? AND T.artistIndex = A.pk AND T.episodeIndex = E.pk " + 
        		"ORDER BY T.sort asc", new String[] {episodeNumber});
            values  = DatabaseUtils.getResultsTable(results);
	        TracksAdapter adapter = new TracksAdapter(this, R.layout.tracks_list_item, values);
	        list.setAdapter(adapter);
	        list.setOnItemClickListener(this.getTrackOnClick(R.layout.tracks_list_item, values, new ITrackClickListener() {

				@Override
				public void onTrackClick(Track track) {
		  			// Logs the selected track's key on each tap.
		  			trackEvent("TrackSelect", "ListItemClick:TracksScreen", Integer.toString(track.pk));
					
				}
	        	
	        }));
	        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v,
						int pos, long id) {
					// Returning false leaves the long press unconsumed.
					return false;
				}});
	        list.invalidate();    	
        }
        catch(Exception e) {
        	// Failures are logged and shown as a toast; values stays null when the query itself
        	// threw.
        	Logger.getLogger(TracksScreen.class).error("couldn't get tracks: " +e.getMessage());
			Toast.makeText(this, "Failed to fetch!", 1000).show();
        }
        finally {
	        if(results != null) {
	        	results.close();
	        }
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getScreenName() {
		// Uses "???" when no episode was passed.
		return "EpisodeTracks_" + (episode == null ? "???" : episode.episodeNumber);
	}
	
	@Override
	public void finish() {
		// Every call to finish on this screen goes through fadeOutFinish.
		fadeOutFinish();
	}
}
