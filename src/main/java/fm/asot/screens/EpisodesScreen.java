/*
 * Shows a screen with five icon tabs: all episodes, weekly favourite tracks, classic tracks,
 * recently viewed items and the user's favourites. Each tab is backed by a ListView that
 * initTabList fills from SQLite queries. The first load runs in an AsyncTask, and later loads run
 * from the tab-change listener. The episodes list gets month header rows inserted between its
 * rows. A sticky overlay above that list is retitled, shrunk and scrolled by touch and scroll
 * listeners. Those listeners share lastVisHeader and the static originalHeaderHeight and
 * originalPadding. Item clicks open other screens through explicit Intents that carry the selected
 * row's data.
 */
package fm.asot.screens;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.android.media.model.Episode;
import com.cylalor.android.media.model.Track;
import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.sqlite.DatabaseUtils;
import com.cylalor.ui.UIHelper;

import fm.asot.R;
import fm.asot.list.EpisodesAdapter;
import fm.asot.list.EpisodesAndTracksAdapter;
import fm.asot.list.TracksAdapter;
import fm.asot.sqlite.ASOTDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Each tab's tag is its *_TITLE constant, and the *_INDEX constants must match the order in which
 * onCreate adds the tabs. setTabColors picks icons by child index, while initTabList picks lists
 * by tag.
 */
public class EpisodesScreen extends ASOTScreen {

	/**
	 * Created from the layout in onCreate; read by setTabColors and onSaveInstanceState for the
	 * current index.
	 */
	public TabHost tabs;

	/**
	 * Holds the tag of the selected tab, which is one of the *_TITLE strings, so that the initial
	 * load and state saving know which list to use.
	 */
	public String activeTab = null;
	/**
	 * Only read once in onCreate, to restore the selected tab after recreation.
	 */
	public Integer activeTabIndex = null;

	static final int EPISODES_TAB_INDEX = 0;
	static final String EPISODES_TAB_TITLE = "Episodes";

	static final int WEEKLY_FAV_INDEX = 1;
	static final String WEEKLY_FAV_TAB_TITLE = "Weekly Favs";
	
	static final int CLASSICS_INDEX = 2;
	static final String CLASSICS_TAB_TITLE = "Classics";

	static final int RECENT_EPISODES_TAB_INDEX = 3;
	static final String RECENT_EPISODES_TAB_TITLE = "Recent";

	static final int FAV_EPISODES_TAB_INDEX = 4;
	static final String FAV_EPISODES_TAB_TITLE = "Favs";

	/**
	 * Bundle keys under which onSaveInstanceState stores the tab tag and index, and from which
	 * onCreate reads them back.
	 */
	static final String kActiveTab = "ACTIVE_TAB_KEY";
	static final String kActiveTabIndex = "ACTIVE_TAB_INDEX_KEY";

	/**
	 * The overlay text that names the month of the episode section currently at the top of the
	 * list.
	 */
	protected TextView stickyHeader;
	/**
	 * Container of the overlay; initListViewHeader changes its height, scroll offset and padding
	 * so the next month row appears to push it away.
	 */
	protected FrameLayout stickyHeaderLayout;
	protected Button refreshTweetsButton;

	/**
	 * Static, so the values outlive this activity instance. -1 and null mean not yet measured;
	 * both are captured the first time a month row follows the first visible row.
	 */
	public static int originalHeaderHeight = -1;
	public static int[] originalPadding = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.episodes);

        Typeface font = getFont(getAssets(), "fonts/TitilliumWeb_SemiBold.ttf");
        getStyledTextView(R.id.title_text, font);

        tabs = (TabHost) findViewById(R.id.episodes_tabhost);
        // A TabHost looked up from a layout needs setup() before any addTab call.
        tabs.setup();

        // Indicators carry an empty label and only an icon; each content id names a container in
        // the episodes layout.
        TabSpec episodesTab = tabs.newTabSpec(EPISODES_TAB_TITLE);
        episodesTab.setIndicator("", getResources().getDrawable(R.drawable.episodes));
        episodesTab.setContent(R.id.episodes_list_container);
        tabs.addTab(episodesTab);

        TabSpec weeklyFavsTab = tabs.newTabSpec(WEEKLY_FAV_TAB_TITLE);
        weeklyFavsTab.setIndicator("", getResources().getDrawable(R.drawable.futurefavorite));
        weeklyFavsTab.setContent(R.id.weekly_favs_list_container);
        tabs.addTab(weeklyFavsTab);

        TabSpec classicsTab = tabs.newTabSpec(CLASSICS_TAB_TITLE);
        classicsTab.setIndicator("", getResources().getDrawable(R.drawable.track_classic));
        classicsTab.setContent(R.id.classics_list_container);
        tabs.addTab(classicsTab);

        TabSpec recentsTab = tabs.newTabSpec(RECENT_EPISODES_TAB_TITLE);
        recentsTab.setIndicator("", getResources().getDrawable(R.drawable.recent));
        recentsTab.setContent(R.id.recents_list_container);
        tabs.addTab(recentsTab);

        TabSpec favsTab = tabs.newTabSpec(FAV_EPISODES_TAB_TITLE);
        favsTab.setIndicator("", getResources().getDrawable(R.drawable.heart));
        favsTab.setContent(R.id.favorites_list_container);
        tabs.addTab(favsTab);

		// With no saved state the Episodes tab is used; Bundle.getInt returns 0 for a missing key,
		// which is also the Episodes index.
		activeTab = savedInstanceState != null ? savedInstanceState.getString(kActiveTab) : EPISODES_TAB_TITLE;
		activeTabIndex = savedInstanceState != null ? savedInstanceState.getInt(kActiveTabIndex) : EPISODES_TAB_INDEX;

        // The tab is selected before the listener is attached, so this selection does not trigger
        // onTabChanged; the AsyncTask below loads the list instead.
        tabs.setCurrentTab(activeTabIndex);

        tabs.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tab) {
				activeTab = tab;

				// These four lists are requeried every time their tab is chosen, so favourites and
				// recents reflect the current session values. Only the episodes list has month
				// rows, so the overlay is hidden here.
				if (tab.equals(RECENT_EPISODES_TAB_TITLE) || tab.equals(FAV_EPISODES_TAB_TITLE)
						|| tab.equals(WEEKLY_FAV_TAB_TITLE) || tab.equals(CLASSICS_TAB_TITLE)) {
					stickyHeaderLayout.setVisibility(View.GONE);

					initTabList(tab);
				} else if (tab.equals(EPISODES_TAB_TITLE)) {
					stickyHeaderLayout.setVisibility(View.VISIBLE);

					// The episodes query runs only once; later visits keep the adapter already set
					// on the list.
					if (episodesLoaded == false) {
						initTabList(tab);
					}
				}


				// Runs after every change so the newly selected tab gets the highlighted
				// background and active icon.
				setTabColors(tabs);

				// Reports the tab tag as a screen view, for example "EpisodesTab_Recent".
				trackView("EpisodesTab_" + tab);
			}

		});

        setTabColors(tabs);

        // The overlay must be looked up here, before the AsyncTask starts, because initTabList and
        // the listeners use it.
        stickyHeader = (TextView) findViewById(R.id.list_sticky_header);
        stickyHeader.setTypeface(getFont(getAssets(), "fonts/TitilliumWeb_Normal.ttf"));

        stickyHeaderLayout = (FrameLayout) findViewById(R.id.list_sticky_header_layout);

        // Shows the progress indicator at once; doInBackground also posts the same call to the UI
        // thread.
        setInProgress(true);
        new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				runOnUiThread(new Runnable(){
					public void run() {
						setInProgress(true);
					}
				});

				// Loads the list for the restored or default tag off the main thread. Adapter
				// assignment, toasts and header text changes are posted inside initTabList.
				initTabList(activeTab);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reached even when loading fails, because initTabList catches its own
						// exceptions.
						setInProgress(false);
					}
				});

				return null;
			}
		}.execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Runs in two passes. The first resets every tab to a width of 130, the normal background, its
	 * inactive icon and fixed padding and margins. The second gives the current tab the selected
	 * background and its active icon.
	 */
	protected void setTabColors(TabHost tabs) {

		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			View child = tabs.getTabWidget().getChildAt(i);

			// Only the layout params change here; the width takes effect at the next layout pass.
			child.getLayoutParams().width = 130;
			child.setBackgroundColor(getResources().getColor(R.color.tab_bg));

			ImageView iv = (ImageView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);

			int[] padding = new int[] { 10, 15, 10, 10 };

			if (i == FAV_EPISODES_TAB_INDEX) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.heart));
			 } else if (i == RECENT_EPISODES_TAB_INDEX) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.recent));
			} else if (i == EPISODES_TAB_INDEX) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.episodes));
			} else if (i == WEEKLY_FAV_INDEX) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.futurefavorite));
			} else if (i == CLASSICS_INDEX) {
				iv.setImageDrawable(getResources().getDrawable(R.drawable.track_classic));
			}

			child.setPadding(padding[0],  padding[1], padding[2], padding[3]);

			((LinearLayout.LayoutParams) child.getLayoutParams()).setMargins(0, 5, 5, 0);
		}

		int tabInt = tabs.getCurrentTab();
		View tab = tabs.getTabWidget().getChildAt(tabInt);
		// The highlight must follow the reset loop, or the loop would overwrite it.
		tab.setBackgroundColor(getResources().getColor(R.color.tab_bg_selected));

		ImageView iv = (ImageView) tabs.getTabWidget().getChildAt(tabInt)
				.findViewById(android.R.id.icon);
		if (tabInt == FAV_EPISODES_TAB_INDEX) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.heart_active));
		} else if (tabInt == RECENT_EPISODES_TAB_INDEX) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.recent_active));
		} else if (tabInt == EPISODES_TAB_INDEX) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.episodes_active));
		} else if (tabInt == WEEKLY_FAV_INDEX) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.futurefavorite_active));
		} else if (tabInt == CLASSICS_INDEX) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.track_classic_active));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);
		// Both the tag and the live index are saved, and onCreate reads both back.
		savedInstanceState.putString(kActiveTab, activeTab);
		savedInstanceState.putInt(kActiveTabIndex, tabs.getCurrentTab());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Set only by the episodes branch of initTabList; once true, reselecting the Episodes tab no
	 * longer requeries.
	 */
	protected boolean episodesLoaded = false;

	/**
	 * Maps the tab tag to a ListView id and one flag, runs the matching query into a list of row
	 * maps, then picks an adapter and a click listener. An unknown tag leaves every flag false, so
	 * values stays null and the episode adapter and listener are used on list_episodes.
	 */
	protected void initTabList(String tab) {
		int relevantID = R.id.list_episodes;
		boolean isEpisodesList = false;
		boolean isFavsList = false;
		boolean isRecentList = false;
		boolean isWeeklyFavsList = false;
		boolean isClassicsList = false;

		if (tab.equals(EPISODES_TAB_TITLE)) {
			relevantID = R.id.list_episodes;
			isEpisodesList = true;
		} else if (tab.equals(FAV_EPISODES_TAB_TITLE)) {
			relevantID = R.id.list_fav_episodes;
			isFavsList = true;
		} else if (tab.equals(RECENT_EPISODES_TAB_TITLE)) {
			relevantID = R.id.list_recent_episodes;
			isRecentList = true;
		} else if (tab.equals(WEEKLY_FAV_TAB_TITLE)) {
			relevantID = R.id.list_weekly_favs;
			isWeeklyFavsList = true;
		} else if (tab.equals(CLASSICS_TAB_TITLE)) {
			relevantID = R.id.list_classics;
			isClassicsList = true;
		}

		ResultsListAdapter adapter = null;
		final ListView list = (ListView) findViewById(relevantID);

		Cursor results = null;
		try {
			ASOTDb db = ASOTDb.getInstance(this);
			String finalQuery = null;
			ArrayList<HashMap<String, Object>> values = null;
			if (isEpisodesList) {
				// The inner join with tracks drops episodes that have no tracks. numTracks counts
				// the tracks of each episode, and the newest episode number comes first.
				finalQuery = "SELECT E.*, count(ET.pk) as numTracks FROM ASOTEpisodes as E, ASOTEpisodeTracks as ET WHERE E.pk = ET.episodeIndex GROUP BY E.episodeNumber ORDER BY E.episodeNumber desc";
				results = db.query(finalQuery, null);
                values = DatabaseUtils.getResultsTable(results);

                episodesLoaded = true;
			} else if (isFavsList) {
				// The placeholder is filled with the session's favourite-track string inside IN (
				// ). The track key is aliased as TrackKey because E.* also brings in a pk column.
				finalQuery = String
						.format("SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE T.pk in ( %s ) AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.pk desc",
								sessionVars.getFavoritedTracksString());
				results = db.query(finalQuery, null);
	            values = DatabaseUtils.getResultsTable(results);
			} else if (isRecentList) {
				// Maintain the merged result
				// Merge the queries (recent E and T)
				finalQuery = String
						.format("SELECT E.*, count(ET.pk) as numTracks FROM ASOTEpisodes as E, ASOTEpisodeTracks as ET WHERE E.pk = ET.episodeIndex AND E.episodeNumber in ( %s ) GROUP BY E.episodeNumber ORDER BY E.episodeNumber desc",
								sessionVars.getRecentlyViewedEpisodesString());
				results = db.query(finalQuery, null);
	            values = DatabaseUtils.getResultsTable(results);

	            // A title row is placed first, and the first cursor is closed here because the
	            // finally block only closes the cursor held last.
	            values.add(0, this.getTitleRow("Episodes"));
	            results.close();

	            finalQuery = String
						.format("SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE T.pk in ( %s ) AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.pk desc",
								sessionVars.getRecentlyViewedTracksString());
				results = db.query(finalQuery, null);

	            // The "Tracks" title row goes after the episode rows and before the track rows. An
	            // empty recent list therefore holds exactly these two title rows.
	            values.add(this.getTitleRow("Tracks"));

	            values.addAll(DatabaseUtils.getResultsTable(results));
			} else if (isWeeklyFavsList) {
				// Tracks flagged as track of the week, ordered by newest episode first and then by
				// track key within each episode.
				finalQuery = "SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE T.trackOfTheWeek = 1 AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.episodeIndex desc, T.pk asc";
				results = db.query(finalQuery, null);
	            values = DatabaseUtils.getResultsTable(results);
			} else if (isClassicsList) {
				// Tracks flagged as classic, newest episode first.
				finalQuery = "SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE T.trackClassic = 1 AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.episodeIndex desc";
				results = db.query(finalQuery, null);
	            values = DatabaseUtils.getResultsTable(results);
			}

			// This is the initial load stickyHeaders
			if (isEpisodesList) {
				// Turns rows like [m1, m1, m2] into [header m1, m1, m1, header m2, m2] and hides
				// the overlay until the list is touched or scrolled.
				values = this.initStickyHeaders(values, "episodeDate");
			}

			// For rendering the no result text
			if (values == null || values.size() == 0 || (isRecentList && values.size() == 2)) {
				int notifyUser = -1;
				if (isFavsList) {
					notifyUser = R.string.episodes_none_favs;
				} else if (isRecentList){
					notifyUser = R.string.episodes_none_recent;
				}

				if (notifyUser != -1) {
					// Posted, since this runs on the AsyncTask thread after a restore.
					final int _notifyUser = notifyUser;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(EpisodesScreen.this, getResources().getString(_notifyUser),
									1200).show();
						}
					});
				}
			}

			// The favourites, weekly favourites and classics tabs all use the track row adapter;
			// recent mixes episodes and tracks.
			if (isFavsList || isWeeklyFavsList || isClassicsList) {
				adapter = new TracksAdapter(this,
						R.layout.tracks_list_item_episode_detail, values);
			} else if (isRecentList) {
				adapter = new EpisodesAndTracksAdapter(this, values);
			} else {
				adapter = new EpisodesAdapter(this, values);
			}

			// Must be final :-(
			if (adapter != null) {
				final ResultsListAdapter _adapter = adapter;

				// The adapter is set on the UI thread because this method may run inside the
				// AsyncTask.
				runOnUiThread(new Runnable() {
					public void run() {
						// Reset the adapter and invalidate the view
						list.setAdapter(_adapter);

						_adapter.notifyDataSetChanged();
					}
				});
			}

			OnItemClickListener onClick = null;

			// Set up item clicks
			if (list.getOnItemClickListener() == null) {
				if (isFavsList || isWeeklyFavsList || isClassicsList) {
					onClick = getTrackOnClick(R.layout.tracks_list_item_episode_detail, values, getTrackClickListener(isFavsList, isWeeklyFavsList, isClassicsList));
				} else if (isRecentList) {
					onClick = getEpisodeOrTrackOnClick();
				} else {
					onClick = getEpisodeOnClick();
				}

				list.setOnItemClickListener(onClick);
			} else {
				if (isFavsList) {
					onClick = getTrackOnClick(R.layout.tracks_list_item_episode_detail, values, getTrackClickListener(isFavsList, isWeeklyFavsList, isClassicsList));

					list.setOnItemClickListener(onClick);
				}
			}

			// Unset these guys
			list.setOnTouchListener(null);
            list.setOnScrollListener(null);

			if (isEpisodesList) {
				list.setOnTouchListener(getListTouchListener(values));
	            list.setOnScrollListener(getListScrollListener(values,
	            		stickyHeaderLayout));
			}

            // Each row starts its slide-down animation 0.2 of the animation length after the
            // previous row.
            AnimationSet set = UIHelper.slideDownTransition();
            LayoutAnimationController controller = new LayoutAnimationController(set, 0.2f);
            list.setLayoutAnimation(controller);
            // Do on the UI thread
            runOnUiThread(new Runnable() {

				@Override
				public void run() {
					 list.invalidate();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();

			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(EpisodesScreen.this, "Failed to fetch!",
							1000).show();
				}
			});
		} finally {
			if (results != null) {
				results.close();
			}
		}
	}

	/**
	 * The analytics label names the list that was clicked, and the event value is the track key.
	 */
	private ITrackClickListener getTrackClickListener(final boolean isFavsList,
			final boolean isWeeklyFavsList, final boolean isClassicsList) {
		return new ITrackClickListener() {

			@Override
			public void onTrackClick(Track t) {
				String type = "";
				if (isFavsList) {
					type = "UserFavsList";
				} else if (isWeeklyFavsList) {
					type = "WeeklyFavsList";
				} else if (isClassicsList) {
					type = "ClassicsList";
				}

				EpisodesScreen.this.trackEvent("TrackSelect", "ListItemClick:"
						+ type, Integer.toString(t.pk));
			}
		};
	}

	/**
	 * Returning false leaves the touch to the ListView, so scrolling and clicks still work.
	 */
	public OnTouchListener getListTouchListener(final ArrayList<HashMap<String, Object>> listData) {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v instanceof ListView) {
					ListView lv = (ListView) v;

					EpisodesScreen.this.initListViewHeader(lv, listData);
				}

				return false;
			}
		};
	}

	public enum SCROLL_DIRECTION {UP, DOWN}
	/**
	 * First visible position seen on the previous call, used to tell scroll direction; -1 until
	 * the first call.
	 */
	public float lastVisHeader = -1;

	/**
	 * Retitles and shows the overlay. If the row after the first visible one is a month row, the
	 * overlay is shrunk and shifted so that row seems to push it out; otherwise the full size is
	 * restored. For example, with a header height of 40 and the next row's top at 10, the height
	 * becomes 10 and the scroll offset 30 (-30 when moving down). The top padding becomes the
	 * floor of 0.25 times the original.
	 */
	public void initListViewHeader(ListView lv,
			ArrayList<HashMap<String, Object>> listData) {
		final int visible = lv.getFirstVisiblePosition();
		setStickyHeader(lv, visible);

		if (stickyHeaderLayout.getVisibility() != View.VISIBLE) {
			stickyHeaderLayout.setVisibility(View.VISIBLE);
		}

		SCROLL_DIRECTION direction;

		if (lastVisHeader == -1) {
			lastVisHeader = visible;
		}

		if (visible <= lastVisHeader) {
			direction = SCROLL_DIRECTION.UP;
		} else {
			direction = SCROLL_DIRECTION.DOWN;
		}

		lastVisHeader = visible;

		boolean isNextStickyHeader = false;
		final int size = lv.getCount();

		// The bounds check keeps listData.get from running past the last row.
		if (visible + 1 < size) {
			isNextStickyHeader = listData.get(visible + 1).containsKey(
					"_STICKY_HEADER");
		}

		if (isNextStickyHeader) {
			int[] padding = {
					stickyHeaderLayout.getPaddingLeft(),
					stickyHeaderLayout.getPaddingTop(),
					stickyHeaderLayout.getPaddingRight(),
					stickyHeaderLayout.getPaddingBottom(), };

			// Captured from the overlay's padding at the first push, before any scaling is
			// applied.
			if (originalPadding == null) {
				originalPadding = padding.clone();
			}

			float topPortion = 0f;
			// getChildAt counts on-screen children, so index 1 is the view for adapter position
			// visible + 1.
			View nextView = lv.getChildAt(visible - visible + 1);

			if (originalHeaderHeight == -1) {
				originalHeaderHeight = nextView.getHeight();
			}

			int top = nextView.getTop();
			if (top <= originalHeaderHeight) {
				stickyHeaderLayout.getLayoutParams().height = top;

				int newY = originalHeaderHeight - top;
				if (direction == SCROLL_DIRECTION.DOWN) {
					newY *= -1;
				}

				stickyHeaderLayout.scrollTo(0, newY);

				topPortion = (float) top / originalHeaderHeight;
				padding[1] = (int) Math
						.floor(originalPadding[1]
								* topPortion);
	            padding[3] = 0;
			} else if (top > originalHeaderHeight) {
				stickyHeaderLayout.getLayoutParams().height = originalHeaderHeight;
				stickyHeaderLayout.scrollTo(0, 0);

				padding = originalPadding;
			}

			stickyHeaderLayout.setPadding(padding[0], padding[1], padding[2],
					padding[3]);
			stickyHeaderLayout.requestLayout();
		} else {
			// originalPadding is always captured before originalHeaderHeight, so it is non-null
			// whenever this branch runs.
			if (originalHeaderHeight != -1) {
				stickyHeaderLayout.getLayoutParams().height = originalHeaderHeight;
				stickyHeaderLayout.scrollTo(0, 0);

				stickyHeaderLayout.setPadding(originalPadding[0],
						originalPadding[1], originalPadding[2],
						originalPadding[3]);
				stickyHeaderLayout.requestLayout();
			}
		}
	}

	/**
	 * Each listener keeps its own lastItem. onScroll only retitles the overlay when a month row
	 * reaches the top, while onScrollStateChanged runs the full resize in initListViewHeader.
	 */
	public OnScrollListener getListScrollListener(
			final ArrayList<HashMap<String, Object>> listData,
			final FrameLayout headerLayout) {
		return new OnScrollListener() {
			public int lastItem = -1;
			public SCROLL_DIRECTION direction = null;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (lastItem == -1) {
					lastItem = firstVisibleItem;
				}

				if (firstVisibleItem <= lastItem) {
					direction = SCROLL_DIRECTION.UP;
				} else {
					direction = SCROLL_DIRECTION.DOWN;
				}

				// Indexes listData by adapter position, so listData must be the same list the
				// adapter shows.
				if (listData.get(firstVisibleItem).containsKey(
						"_STICKY_HEADER")) {
					EpisodesScreen.this.setStickyHeader((ListView) view,
							firstVisibleItem);

					lastItem = firstVisibleItem;
				}
			}

			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				if (view instanceof ListView) {
					ListView lv = (ListView) view;

					EpisodesScreen.this.initListViewHeader(lv, listData);
				}
			}
		};
	}

	/**
	 * Walks back from the first visible position to the nearest month row at or above it and shows
	 * its display text. If no month row is found, the text is left unchanged.
	 */
	public void setStickyHeader(ListView lv, int visible) {
		HashMap<String, Object> firstStickyHeader = null;

		for (int i = visible; i >= 0;i--) {
			HashMap<String, Object> values = (HashMap<String, Object>) lv.getItemAtPosition(i);

			if (values != null && i <= visible ) {
				if (values.containsKey("_STICKY_HEADER")) {
					firstStickyHeader = values;

					break;
				}
			}
		}

		if (firstStickyHeader != null) {
			final String section = (String) firstStickyHeader.get("_STICKY_HEADER_DISPLAY");

			// The text is only posted when it differs, which avoids a UI post on every scroll
			// event.
			if (section != null && !stickyHeader.getText().equals(section)) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						stickyHeader.setText(section);
					}
				});
			}
		}
	}

	/**
	 * Inserts a header row before each run of rows with the same month key. The key is the first
	 * seven characters of stickyColumn and is passed to getDateFromYYYYMM, then shown in "MMMM
	 * yyyy" form. Equal months must be adjacent in the input, or a month gets a second header.
	 * Because section starts empty, the first row always gets a header.
	 */
	public static final ArrayList<HashMap<String, Object>> initializeStickyHeaders(
								ArrayList<HashMap<String, Object>> values, String stickyColumn) {
		ArrayList<HashMap<String, Object>> retValues = new ArrayList<HashMap<String, Object>>();

		String section = "";
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy");

		for (HashMap<String, Object> val : values) {
			// Readup and find stickiness
			String stickyVal = (String) val.get(stickyColumn);
			if (stickyVal != null) {
				stickyVal = stickyVal.substring(0, 7);
			}

			if (!section.equals(stickyVal)) {
				HashMap<String, Object> headerRow = new HashMap<String,Object>();
				headerRow.put("_STICKY_HEADER", stickyVal);

				Date realDate = EpisodesAdapter.getDateFromYYYYMM(stickyVal);
				String dateString = formatter.format(realDate);

				headerRow.put("_STICKY_HEADER_DISPLAY", dateString);

				retValues.add(headerRow);

				section = stickyVal;
			}

			retValues.add(val);
		}

		return retValues;
	}

	/**
	 * Inserts the month header rows and hides the sticky header until the list is touched or scrolled.
	 */
	@SuppressWarnings("unchecked")
	protected ArrayList<HashMap<String, Object>> initStickyHeaders(ArrayList<HashMap<String, Object>> values, String stickyColumn) {
		ArrayList<HashMap<String, Object>> retValues = initializeStickyHeaders(values, stickyColumn);

		// Posted because this method is called from initTabList, which may be running on the
		// AsyncTask thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				stickyHeaderLayout.setVisibility(View.GONE);
			}
		});

		return retValues;
	}

	/**
	 * Header rows are ignored. Any other row map becomes an Episode, which is passed to
	 * TracksScreen by class name.
	 */
	protected OnItemClickListener getEpisodeOnClick() {
		OnItemClickListener onClick;
		onClick = new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long id) {
				HashMap<String, Object> t = (HashMap<String, Object>) parent.getItemAtPosition(pos);
				if (t != null && !t.containsKey("_STICKY_HEADER")) {
					Episode episode = new Episode(t);

					Intent i = new Intent();
					i.setClassName("fm.asot", "fm.asot.screens.TracksScreen");
					// No-animation start combined with overridePendingTransition replaces the
					// default transition with the right-to-left one.
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Put forced parcelable
					i.putExtra("episode", episode);
					startActivity(i);
					overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
				}
			}
		};

		return onClick;
	}

	/**
	 * Skips month rows and the two title rows. Rows holding TrackKey open EpisodeTrackScreen with
	 * the parsed track key, and the remaining rows open TracksScreen with an Episode. Each choice
	 * is reported as an analytics event.
	 */
	protected OnItemClickListener getEpisodeOrTrackOnClick() {
		OnItemClickListener onClick;
		onClick = new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View selectedView, int pos,
					long id) {
				HashMap<String, Object> t = (HashMap<String, Object>) parent.getItemAtPosition(pos);

				if (t != null && !t.containsKey("_STICKY_HEADER")) {

					if (!t.containsKey("__title")) {
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						if (t.get("TrackKey") != null) {
							String track = (String) t.get("TrackKey");

							i.setClassName("fm.asot", "fm.asot.screens.EpisodeTrackScreen");
							i.putExtra("trackPk", Integer.parseInt(track));

							EpisodesScreen.this.trackEvent("RecentSelection", "Select", "Track " + track, -1);
						} else {
							String episode = (String) t.get("episodeNumber");

							i.setClassName("fm.asot", "fm.asot.screens.TracksScreen");
							i.putExtra("episode", new Episode(t));

							EpisodesScreen.this.trackEvent("RecentSelection", "Select", "Episode " + episode, -1);
						}

						startActivity(i);
						overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
					}
				}
			}
		};

		return onClick;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getScreenTitle() {
		// Sets the inherited title field before the superclass builds the title from it.
		title = getResources().getString(R.string.episodes_screen_title);

		return super.getScreenTitle();
	}

	@Override
	protected String getScreenName() {
		return "Episodes";
	}

	@Override
	public void finish() {
	    // Closing always goes through fadeOutFinish instead of calling super.finish here.
	    fadeOutFinish();
	}
}
