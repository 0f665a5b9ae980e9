/*
 * Shows a two-page pager. Page 0 lists the episode-600 rows of ASOTEvents, and page 1 lists the
 * rows of ASOT600Campaigns. Each page's list is filled from a database query when the pager
 * instantiates that page, and tapping a row opens a browser at the venue's website or the Twitter
 * profile for the handle. When the campaigns page is built and the network is available, one
 * request asks a follower service about all handles at once. The reply is merged into the rows,
 * the rows are sorted by follower count, and the stat line is rewritten. numCampaigns and statText
 * are set while building page 1 and read again by that request's success callback.
 */
package fm.asot.screens;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.comm.CommManager;
import com.cylalor.comm.CommResponse;
import com.cylalor.comm.ICommCaller;
import com.cylalor.sqlite.DatabaseUtils;
import com.cylalor.utilities.DisplayUtils;
import com.viewpagerindicator.TitlePageIndicator;

import fm.asot.R;
import fm.asot.list.ASOT600VenuesAdapter;
import fm.asot.list.CampaignsAdapter;
import fm.asot.sqlite.ASOTDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen with pages listing the ASOT 600 venues and campaigns
 */
public class ASOT600CampaignScreen extends ASOTScreen {

	ViewPager viewpager = null;
	/**
	 * Row count from the campaigns query, or 0 if that query threw; it feeds both versions of the
	 * stat text.
	 */
	int numCampaigns;
	/**
	 * Assigned in instantiateItem after initCampaignList has already queued the follower request,
	 * and rewritten later by that request's success callback.
	 */
	TextView statText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.asot600campaigns);
		title = getResources().getString(R.string.asot_600_campaigns_title);

		// Must follow setContentView, because initPages looks up the pager and indicator in that
		// layout.
		initPages();
	}

	void initPages() {
		viewpager = (ViewPager) findViewById(R.id.asot_600_pages);
		viewpager.setAdapter(new ASOT600PageAdapter());
		
		TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
        // The indicator takes its tab labels from the adapter's getPageTitle.
        titleIndicator.setViewPager(viewpager);
	}
	
	/**
	 * Has exactly two pages, each inflated and filled only in instantiateItem; the inflated view
	 * itself is the page key, so isViewFromObject compares by identity.
	 */
	public class ASOT600PageAdapter extends PagerAdapter {
		
		@Override
		public CharSequence getPageTitle(int position) {

			// getCount limits positions to 0 and 1, so the null branch is not reached by the
			// pager.
			return position == 0? "Venues"
						: position == 1? "Campaigns"
						: null;
		}
		
	    @Override
	    public int getCount() {
	        return 2;
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

		/**
		 * Uses the View-typed container overload and casts it to ViewPager; for any position other
		 * than 0 or 1, v stays null, nothing is added and null is returned.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = null;

			if(position == 0) {
		       	v = inflater.inflate(R.layout.asot600_venues_page, null);
		       	ListView list = (ListView)v.findViewById(R.id.list_venues);
		       	initVenues(list);
			}
			
			else if(position == 1) {
		       	v = inflater.inflate(R.layout.asot600_campaign_page, null);
		       	ListView list = (ListView)v.findViewById(R.id.list_campaigns);
		       	// Building this page runs the campaign query and also queues the follower request
		       	// through initCampaignList.
		       	numCampaigns = initCampaignList(list);
		       	
		       	Typeface font = getFont(getAssets(), "fonts/TitilliumWeb_SemiBold.ttf");
		       	statText = (TextView)v.findViewById(R.id.campaigns_stat);
		    	statText.setTypeface(font);
		    	// The first stat text carries only the row count; for example, 12 rows put 12 into
		    	// campaign_stat_text until follower data replaces it.
		    	statText.setText(String.format(getResources().getString(R.string.campaign_stat_text), numCampaigns));
			}

	        if (v != null)
	        	((ViewPager) container).addView(v, 0);

	        return v;
		}
	}
	
	/**
	 * Returns the number of venue rows, or 0 if the query or the list setup throws; the finally
	 * block closes the cursor on both paths.
	 */
	protected int initVenues(final ListView list) {
		Cursor cursor = null;

		try {
			ASOTDb dbh = ASOTDb.getInstance(this);

			cursor = dbh.query("SELECT * FROM ASOTEvents WHERE episode = 600 ORDER BY pk asc", null);

			// Each row becomes a map keyed by column name, and the click handler below reads its
			// "website" key.
			final ArrayList<HashMap<String, Object>> values = DatabaseUtils.getResultsTable(cursor);
			ASOT600VenuesAdapter adapter = new ASOT600VenuesAdapter(this, values);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> t = (HashMap<String, Object>)adapter.getItemAtPosition(pos);
					if(t != null) {
						String uriString = (String)t.get("website");
						// A row with no website does nothing when tapped, and no event is tracked
						// for it.
						if(uriString != null) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							
							trackEvent("ASOTEvent", "ASOT600", uriString, -1);
							
							// The scheme is always prepended here, so the stored website value is
							// used as host and path without one.
							Uri uri = Uri.parse("http://" + uriString);
							i.setData(uri);
							
							startActivity(i);
						}
					}
				}
			});

			return values.size();
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
			
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Rows start out ordered by location; a successful follower fetch later re-sorts the same maps
	 * by follower count.
	 */
	protected int initCampaignList(final ListView list) {
		Cursor cursor = null;

		try {
			ASOTDb dbh = ASOTDb.getInstance(this);

			cursor = dbh.query("SELECT location, handle FROM ASOT600Campaigns ORDER BY location asc", null);

			final ArrayList<HashMap<String, Object>> values = DatabaseUtils.getResultsTable(cursor);
			final CampaignsAdapter adapter = new CampaignsAdapter(this, values);
			list.setAdapter(adapter);
			
			// Queued after setAdapter, so the callback can notify this same adapter once it has
			// merged the new fields.
			fetchTwitterInfo(list, adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> t = (HashMap<String, Object>)parent.getItemAtPosition(pos);
					if(t != null) {
						String handle = (String)t.get("handle");
						
						trackEvent("ASOTCampaign", "TwitterLaunch", handle, -1);
						
						String url = "http://www.twitter.com/" + handle;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
				}
			});

			return values.size();
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
			
		} finally {
			if(cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * With a network available, it sends one GET for all handles and merges the reply into the
	 * adapter's rows. Without one, it clears the progress state and shows a toast at once.
	 */
	protected void fetchTwitterInfo(ListView listView, final CampaignsAdapter adapter) {
		if(CommManager.getInstance(this).isNetworkAvailable()) {
			final String URL = "http://followers.example/?handles=%s";
	
			final List<HashMap<String, Object>> values = adapter.getItems();
			
			// Handles a, b and c become "a,b,c", which is substituted for %s without URL encoding.
			String handles = getHandlesFromValues(values);
			
			String finalURL = String.format(URL, handles);
			
			CommManager mgr = CommManager.getInstance(this);
			// Results arrive through the ICommCaller methods below; onNotAuthorized and parse
			// failures both route to onError.
			mgr.queueMediumRequest(finalURL, null, CommManager.RequestType.GET, new ICommCaller() {
	
				@Override
				public void onSuccess(CommResponse response) {
					try {
						// The body is decoded as UTF-8 and parsed as one object keyed by handle,
						// where each value may hold followers, twitterID, name and profileImg.
						String s = new String(response.getResponseStream(), "UTF-8");
						JSONObject jo = new JSONObject(s);
						if(jo != null) {
							int totalFollowers = 0;
							
							// Only handles that have a followers entry add to the total; for
							// example, counts of 120 and 30 give 150, and a handle missing from
							// the reply keeps its row unchanged.
							for(HashMap<String, Object> val : values) {
								String name = (String)val.get("handle");
								if(jo.has(name)) {
									JSONObject accountInfo = jo.getJSONObject(name);
									
									if(accountInfo.has("followers")) {
										int followers = accountInfo.getInt("followers");
										val.put("followers", followers);
										totalFollowers += followers;
									}
									
									if(accountInfo.has("twitterID"))
										val.put("twitterID", accountInfo.getInt("twitterID"));
									
									if(accountInfo.has("name"))
										val.put("name", accountInfo.getString("name"));
									
									if(accountInfo.has("profileImg"))
										val.put("profileImg", accountInfo.getString("profileImg"));
								}
							}
							
							// Sorting happens before the UI refresh, so the list redraws in
							// follower order, and rows without a count sort as 0 at the end.
							Collections.sort(values, new FollowersComparator());
							final String totalFollowersStr = DisplayUtils.getInstance().fmtCommaSeparated(totalFollowers);
							
							// The adapter notification and the text change are posted to the UI
							// thread together.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.notifyDataSetChanged();
									
									statText.setText(String.format(getResources().getString(R.string.campaign_stat_text_with_followers), numCampaigns, totalFollowersStr));
								}
							});
							
							// Runs on the callback's thread rather than inside the posted
							// Runnable.
							setInProgress(false);
							
							return;
						}
						
						//fall through - if we couldn't load the user info
						onError(response);
					}
					
					catch(Exception e) {
						e.printStackTrace();
						// Any exception while decoding, parsing or reading the reply ends here and
						// is reported the same way as an explicit error.
						onError(response);
					}
				}
	
				@Override
				public void onNotAuthorized(CommResponse response) {
					onError(response);
				}
	
				@Override
				public void onNetworkError(CommResponse response) {
					// Only shows a toast; unlike onError, it shows no alert, tracks no error and
					// does not call setInProgress.
					Toast.makeText(ASOT600CampaignScreen.this, getResources().getString(R.string.cant_fetch_twitter_info), 2500).show();
				}
	
				@Override
				public void onError(CommResponse response) {
					// The alert, the error tracking and the progress reset all run on the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAlert(ASOT600CampaignScreen.this, getResources().getString(R.string.error_updating_twitter_data_title), getResources().getString(R.string.error_updating_twitter_data));
							
							trackError("ASOT600TwitterData", null);

							setInProgress(false);
						}
					});
				}
			});
		}
		
		else {
			setInProgress(false);
			
			Toast.makeText(this, getResources().getString(R.string.cant_fetch_twitter_info), 2500).show();
		}
	}
	
	/**
	 * Joins the "handle" values with commas and no trailing comma. An empty list gives "", and a
	 * null handle is appended by StringBuffer as the text "null".
	 */
	protected String getHandlesFromValues(List<HashMap<String, Object>> values) {
		StringBuffer sbuf = new StringBuffer();
		boolean isFirst = true;
		for(HashMap<String, Object> val : values) {
			if(!isFirst)
				sbuf.append(",");
			
			sbuf.append((String)val.get("handle"));
			
			isFirst = false;
		}
		
		return sbuf.toString();
	}

	/**
	 * Sorts by descending follower count; a row without an Integer under "followers" counts as 0.
	 * For 10 and 250 it returns 240, so 250 comes first.
	 */
	public class FollowersComparator implements Comparator< HashMap<String, Object> > {
		@Override
		public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
			int left = lhs.get("followers") == null ? 0 : (Integer)lhs.get("followers");
			int right = rhs.get("followers") == null ? 0 : (Integer)rhs.get("followers");
			
			return right - left;
		}
	}
	
	@Override
	protected String getScreenName() {
		return "ASOT600_Campaign";
	}
}
