package fm.asot.screens;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cylalor.sqlite.DatabaseUtils;

import fm.asot.R;
import fm.asot.list.EventsAdapter;
import fm.asot.sqlite.ASOTDb;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the episode 550 events in database order. Tapping an event opens its website.
 */
public class Episode550VenuesScreen extends Episode550Screen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.episode_550_venues);

		title = getResources().getString(R.string.asot_550_venues_title);

		initListView();
	}
	
	@Override
	protected boolean actionBarEnabled() {
		return true;
	}

	public void initListView() {

		ListView list = (ListView) findViewById(R.id.episode_550_venues);

		Cursor results = null;

		try {

			// Get a handle on the dbase connection manager:
			ASOTDb db = ASOTDb.getInstance(this);

			// Now we can issue our query:
			results = db.query("SELECT * FROM ASOTEvents WHERE episode = 550 ORDER BY pk asc", null);

			// Package up the results:
			ArrayList<HashMap<String, Object>> values = DatabaseUtils.getResultsTable(results);

			// Initialize the list adapter using the query data:
			EventsAdapter adapter = new EventsAdapter(this, values);

			// Thwack it up on the UI:
			list.setAdapter(adapter);

			list.setOnItemClickListener(getEventClick());
			
			// Make sure the damn thing's invalidated:
			list.invalidate();
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.episode_550_venues_load_fail), Toast.LENGTH_SHORT).show();
		}
		// Be sure to close the cursor, or you'll hit a SQLite exception:
		finally {
			if (results != null) {
				results.close();
			}
		}
	}
	
    protected AdapterView.OnItemClickListener getEventClick() {
    	
		return new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View item, int pos, long id) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> t = (HashMap<String, Object>)adapter.getItemAtPosition(pos);
				
				if (t != null) {

					String uriString = (String)t.get("website");
					
					// Rows with no website do nothing when tapped.
					if (uriString != null) {
						
						Intent i = new Intent(Intent.ACTION_VIEW);
						
						// Tracked before the browser is launched, using the stored value without
						// the scheme.
						trackEvent("ASOTEvent", "ASOT550", uriString, -1);
						
					    Uri uri = Uri.parse("http://" + uriString);

					    i.setData(uri);
					    
					    startActivity(i);
					}
				}
			}
		};
    }

	@Override
	protected String getScreenName() {
		return "Episode_550_Venues";
	}
}
