/*
 * Shows artist and track search results for an ACTION_SEARCH intent, both when the activity is
 * created and when a new intent reaches the running activity. Queries of at least two characters
 * go to ArtistSearchTracksScreen.initListView, which fills the results list; the info texts are
 * then updated, and the query is tracked with its result count. Any other intent opens the search
 * request and reveals the filler text. SearchAction adds an action-bar button that makes the same
 * search request.
 */
package fm.asot.screens;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.ui.ActionBar;

import fm.asot.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ASOTSearchScreen extends ASOTScreen {

	ListView searchResults = null;
	TextView searchResultsInfo = null;
	TextView searchResultsNumFound = null;
	/**
	 * The text views can be null, and every use of them below is null-checked.
	 */
	TextView searchFillerText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		initViews();
		
		Intent intent = getIntent();

		handleIntent(intent);
	}
	
	/**
	 * Also runs again from onNewIntent, so it repeats the view lookups and resets the title.
	 */
	protected void initViews() {
		searchResults = (ListView)findViewById(R.id.search_results);
		searchResultsInfo = (TextView)findViewById(R.id.search_results_info);
		searchResultsNumFound = (TextView)findViewById(R.id.search_results_num_found);
		searchFillerText = (TextView)findViewById(R.id.search_filler_text);
		title = getResources().getString(R.string.search_screen_title);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The search button is added only when the base screen has an action bar.
		if(actionBar != null)
			actionBar.addAction(new SearchAction(this));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A search started while this activity is running is delivered here
		setIntent(intent);
		
		// The new intent is stored first, so later getIntent calls return it; the views are
		// re-read before the search runs.
		initViews();
		
		handleIntent(intent);
	}
	
	protected void handleIntent(Intent intent) {
	    if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        // The effective test is a non-null query of two or more characters, so "ab" is
	        // searched while "a" or "" shows the limit toast.
	        if(query != null && (query == null || query.length() >= 2)) {
		        ArrayList<HashMap<String, Object>> vals = performSearch(query);

		        // The tracked value is the result count, or 0 when the search returned null.
		        trackEvent("ASOTSearch", "Query", query, vals == null? 0 : vals.size());
	        }
	        
	        else {
	        	Toast.makeText(this, getString(R.string.search_char_limit), 2000).show();
	        }
	    }
	    
	    else {
			// A launch that is not a search opens the search UI and shows the filler text in place
			// of results.
			onSearchRequested();
			
			if(searchFillerText != null)
				searchFillerText.setVisibility(View.VISIBLE);
	    }
	}
	
	protected ArrayList<HashMap<String, Object>> performSearch(String query) {
        ArrayList<HashMap<String, Object>> values = ArtistSearchTracksScreen.initListView(searchResults, query, ASOTSearchScreen.this);
        
        if(searchResultsInfo != null)
        	searchResultsInfo.setText(String.format(getString(R.string.search_query_text), query));
        
        if(searchResultsNumFound != null) {
        	// A null result selects the "none" text; otherwise the count and a plural suffix are
        	// formatted, giving "" for 1 and "s" for 3.
        	String txt = values == null
        				? getString(R.string.search_query_results_text_none)
        				: String.format(getString(R.string.search_query_results_text_success), values.size(), (values.size() == 1? "" : "s"));
        	searchResultsNumFound.setText(txt);
        }
        
        // The filler text is hidden once a search has run, whether or not it found anything.
        if(searchFillerText != null)
        	searchFillerText.setVisibility(View.GONE);
        
        return values;
	}
	
	@Override
	protected String getScreenName() {
		return "Search";
	}
	
	/**
	 * Static, so it holds the screen it was given and calls onSearchRequested on that screen when
	 * tapped.
	 */
	public static class SearchAction implements ActionBar.Action {

		ASOTScreen screen;
		
		public SearchAction(ASOTScreen screen) {
			this.screen = screen;
		}
		
		@Override
		public void performAction(View view) {
			screen.onSearchRequested();
		}

		@Override
		public int getDrawable() {
			return R.drawable.search;
		}
	}
}
