/*
 * Shows every stored track whose artist or title matches an artist name passed in the launching
 * intent, with a count in the header, an optional Beatport artist image and a play-all action.
 * onCreate reads the "artist" extra first because initListView, getScreenName and both header
 * texts depend on it. initListView queries the database, narrows and binds the rows, and returns
 * the list, which onCreate keeps in values for the play-all action added in onPostCreate.
 * initListView is static and takes the screen as a parameter, so another screen can fill a
 * ListView the same way.
 */
package fm.asot.screens;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cylalor.android.media.model.Track;
import com.cylalor.sqlite.DatabaseUtils;
import com.cylalor.ui.ActionBar;

import fm.asot.ASOTApplication;
import fm.asot.R;
import fm.asot.list.ArtistTracksAdapter;
import fm.asot.sqlite.ASOTDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ArtistSearchTracksScreen extends ASOTScreen {

	/**
	 * Rows kept by initListView, newest episode first; null when the search failed, which both the
	 * count text and the play-all action check.
	 */
	public ArrayList<HashMap<String, Object>> values = null;	
	public String artist;
	
	/** Called when the activity is first created. */
    @SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.artist_search_tracks);

        // Update Title
        title = getResources().getString(R.string.artist_tracks_title);
        
        // Get the artist name and list item
        artist = getIntent().getExtras().getString("artist");
        ListView list = (ListView)findViewById(R.id.artist_tracks_list);
        
        // Init ListView
        values = initListView(list, artist, this);
                
        // Update the title screen
        
        TextView view = (TextView)findViewById(R.id.artist_tracks_title);
        if (view != null) {
        	String titleText = ((String)view.getText());
        	// Puts the upper-cased artist in front of the layout's title text; for "Armin" the
        	// result is "ARMIN " followed by that text.
        	view.setText(new StringBuilder().append(artist.toUpperCase()).append(" ").append(titleText).toString());
        }
        
        view = (TextView)findViewById(R.id.artist_tracks_title_numTracks);
        if (view != null) {
        	String titleText = ((String)view.getText());
        	// Prefixes the layout text with the number of rows kept after filtering; 12 rows gives
        	// "12 " plus that text, and a failed search gives "0 ".
        	view.setText(new StringBuilder().append(Integer.toString(values == null ? 0 : values.size())).append(" ").append(titleText).toString());
        }
        
        String beatportID = getIntent().getExtras().getString("beatportID");
        
        ImageView imageView = (ImageView)findViewById(R.id.artist_picture);
        if (imageView != null) {
        	// The image is only requested when the intent carried a non-empty Beatport id; the
        	// screen's pixel size goes along as a query string, e.g. "width=1080&height=1920" on a
        	// 1080 by 1920 display.
        	if (beatportID != null && beatportID.length() > 0) {

        		DisplayMetrics dm = getResources().getDisplayMetrics();
        		int width = dm.widthPixels;
        		int height = dm.heightPixels;
        		String size = String.format("width=%s&height=%s", Integer.toString(width), Integer.toString(height));
        		try {
        			ASOTApplication.getBeatportImage(imageView, beatportID, size);
        		} catch (Exception e) {
        			// A failed image request is reported to Crashlytics and the screen stays
        			// usable without the picture.
        			Crashlytics.logException(e);
        		}
        		
        	}
        }
                               
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    	
    	if (actionBar != null) {
    		actionBar.addAction(new ActionBar.Action() {
    			
    			@Override
    			public void performAction(View view) {
    				if (values != null && !values.isEmpty()) {
    					// Starts playback at the first row with the whole list as the queue;
    					// "TrackKey" is the alias the query gives the track's pk, since the joined
    					// tables each bring their own pk column.
    					launchPlayTrack(values, values.get(0), "TrackKey");
    				}
    			}
    			
    			@Override
    			public int getDrawable() {
    				return R.drawable.play_all;
    			}
    		}, 1);
    	}
    }
    
    @Override
    protected boolean actionBarEnabled() {
    	return true;
    }
    
	@Override
	protected String getScreenName() {
		// For artist "Armin" this yields "Artist_Tracks_Armin".
		return "Artist_Tracks_" + artist;
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// The semibold font is reapplied to the title each time the activity starts.
    	Typeface fontSemiBold = getFont(getAssets(),"fonts/TitilliumWeb_SemiBold.ttf");
        getStyledTextView(R.id.title_text, fontSemiBold);
    }
	
	/**
	 * Runs the search, binds an ArtistTracksAdapter and click listener to list, and returns the
	 * kept rows, or null after logging an error and showing a toast when any step throws.
	 */
	public static ArrayList<HashMap<String, Object>> initListView(ListView list, String artist, final ASOTScreen screen) {
		    	
    	// The same pattern fills both LIKE parameters, so "Armin" matches a track by an artist
    	// whose name contains it or a track whose name contains it.
    	String likeArtist  = "%" + artist + "%";
    	
    	Cursor results = null;    	
    	try {    		
    		ArrayList<HashMap<String, Object>> values;
    		
    		ASOTDb db = ASOTDb.getInstance(screen);
    		
    		// Each track is joined to its artist, label and episode rows; a track missing any of
    		// those rows drops out of the join.
    		String query = "SELECT T.pk as TrackKey, T.*, A.*, L.*, E.* " +
    				"FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTLabels as L, ASOTEpisodes as E " +
    				"WHERE ( T.artistIndex in (select pk from ASOTArtists where artistName like ?) " +
    				"OR T.trackName like ? ) " +
    				"AND T.artistIndex = A.pk AND T.labelIndex = L.pk AND T.episodeIndex = E.pk ORDER BY episodeIndex desc";
    		
			results = db.query(query, new String [] { likeArtist, likeArtist });
			
			values = DatabaseUtils.getResultsTable(results);
			
			// The loop walks a copy so that values can shrink during iteration without disturbing
			// the iterator.
			ArrayList<HashMap<String, Object>> values2 = new ArrayList<HashMap<String, Object>>(values);
			
			// Remove unwanted results
			Iterator<HashMap<String, Object>> iter = values2.iterator();
			while (iter.hasNext()) {
				HashMap<String, Object> val = iter.next();
				String trackName = (String)val.get("trackName");
				String artistName = (String)val.get("artistName");
				
				// Keeps a row only if its track or artist name literally contains the search text,
				// ignoring case; unlike LIKE, this treats % and _ in the name as ordinary
				// characters.
				if (!trackName.toLowerCase().contains(artist.toLowerCase()) && !artistName.toLowerCase().contains(artist.toLowerCase())) {
					values.remove(val);
				}
			}
			
			// Track event
			screen.trackEvent("Search", "Artist", artist, values.size());
			
			ArtistTracksAdapter adapter = new ArtistTracksAdapter(screen, R.layout.tracks_list_item_episode_detail, values);
	    
			list.setAdapter(adapter);
		    // Item clicks go through the screen's shared track click handler using the same
		    // filtered list; the callback only logs the selected track's pk.
		    list.setOnItemClickListener(screen.getTrackOnClick(R.layout.tracks_list_item_episode_detail, true, values, new ITrackClickListener() {
				
				@Override
				public void onTrackClick(Track t) {
					screen.trackEvent("TrackSelect", "ListItemClick:ArtistSearchTracksScreen", Integer.toString(t.pk.intValue()));					
				}
			}));
			list.invalidate();
			
			return values;
			
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    		screen.trackError("Search Artists", e);
    		Toast.makeText(screen, "Oops. Sorry, search couldn't be performed. Try again.", 1000).show();
    		
    	} finally {
    		// The cursor is closed on both the success and failure paths.
    		if (results != null) {
    			results.close();
    			results = null;
    		}
    	}
    	return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void finish() {
		// Closing the screen goes through fadeOutFinish instead of the default finish.
		fadeOutFinish();
	}
	
}
