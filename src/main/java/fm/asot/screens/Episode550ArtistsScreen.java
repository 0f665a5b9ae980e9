/*
 * Lists the artists of the Episode 550 lineup alphabetically under one-letter headers and opens
 * the artist track search for a tapped name. onCreate runs the parent screen's setup, swaps in
 * this screen's own layout, then fills the list. initListView reads the ASOT550Artists table and
 * passes the rows through initStickyHeaders, and getArtistSearchClick turns a tapped row into an
 * intent for ArtistSearchTracksScreen carrying the name and a Beatport id.
 */
package fm.asot.screens;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cylalor.android.media.model.Artist;
import com.cylalor.sqlite.DatabaseUtils;

import fm.asot.R;
import fm.asot.list.ArtistsAdapter;
import fm.asot.sqlite.ASOTDb;

import java.util.ArrayList;
import java.util.HashMap;

public class Episode550ArtistsScreen extends Episode550Screen {
	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.episode_550_artists);
        title = getResources().getString(R.string.asot_550_lineup_title);
        
        initListView();        
    }
    
    @Override
    protected boolean actionBarEnabled() {
    	return true;
    }
    
    @Override
    protected int getBackground() {
    	return R.drawable.radialbg;
    }
	
	public void initListView() {
		
    	ListView list = (ListView)findViewById(R.id.episode_550_artists);
    	Cursor results = null;
    	try {
    		
    		ASOTDb db = ASOTDb.getInstance(this);
			// GROUP BY leaves one row per name, and NOCASE sorts "armin" next to "Armin" so
			// headers built from first letters come out in order.
			String query = "SELECT distinct(artistName), pk, state, beatportURL FROM ASOT550Artists GROUP BY artistName ORDER BY artistName COLLATE NOCASE asc";
			results = db.query(query, null);
			
			ArrayList<HashMap<String, Object>> values = DatabaseUtils.getResultsTable(results);
			values = initStickyHeaders(values, "artistName");
			        
			ArtistsAdapter adapter = new ArtistsAdapter(this, values);
			list.setAdapter(adapter);
			list.setOnItemClickListener(getArtistSearchClick());
			list.invalidate();
    		
    	} catch (Exception e) {
    		
			e.printStackTrace();
			// On failure the list stays unbound and a toast is shown; the cursor is still closed
			// below.
			Toast.makeText(this, getString(R.string.artists_failed_to_load), 1000).show();
    		
    	} finally {
    		if (results != null){
    			results.close();
    		}
    	}
	}
	
	public AdapterView.OnItemClickListener getArtistSearchClick() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> t = (HashMap<String, Object>) parent.getItemAtPosition(pos);
				
				String artistName = (String)t.get("artistName");
				String beatportURL = (String)t.get("beatportURL");
				
				// Rows without an artistName start nothing.
				if (artistName != null) {
					Intent i = new Intent();
					i.setClassName("fm.asot", "fm.asot.screens.ArtistSearchTracksScreen");
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("artist", artistName);
					// The id derived from the stored URL becomes the beatportID extra, which
					// decides whether the search screen loads a picture.
					i.putExtra("beatportID", Artist.getBeatportID(beatportURL));
					startActivity(i);
					overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
				}
			}
		};
	}
	
	/**
	 * Returns a new list with a header map, holding the upper-cased first letter under both
	 * _STICKY_HEADER and _STICKY_HEADER_DISPLAY, before each run of rows sharing that letter; for
	 * Above, armin, Brian it gives A, Above, armin, B, Brian. Input must be sorted by that letter
	 * or a letter gets a second header. Because section starts empty, leading rows with an empty
	 * name get no header.
	 */
	protected ArrayList<HashMap<String, Object>> initStickyHeaders(ArrayList<HashMap<String, Object>> values, String stickyColumn) {
		
		ArrayList<HashMap<String, Object>> retValues = new ArrayList<HashMap<String, Object>>();
		
		String section = "";
    	for (HashMap<String, Object> val : values) {

    		String stickyVal = (String) val.get(stickyColumn);
    		if (stickyVal !=null && stickyVal.length() > 0) {
    			stickyVal = stickyVal.substring(0, 1).toUpperCase();
    		}
    		
    		if (!section.equals(stickyVal)) {
    			HashMap<String, Object> hashMap = new HashMap<String, Object>();
    			hashMap.put("_STICKY_HEADER", stickyVal);
    			hashMap.put("_STICKY_HEADER_DISPLAY", stickyVal);
    			retValues.add(hashMap);
    			section = stickyVal;
    		}
    		retValues.add(val);
    	}
    	
    	return retValues;
	}
	
	@Override
	protected String getScreenName() {
		return "Episode_550_Artists";
	}
	
}
