/*
 * Robolectric tests for the episodes screen and its five tabs. The tabs are, in order, episodes,
 * weekly favourites, classics, recently viewed and favourites. The static helpers openEpisodes,
 * click and row are shared with BrowseTest. click taps a list row and follows the started intent
 * into the next activity through AppTest's followTo. row reads a field from the HashMap behind a
 * list position.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.cylalor.android.media.model.Episode;

import fm.asot.screens.EpisodesScreen;
import fm.asot.screens.TracksScreen;

public class EpisodesTest extends AppTest {

	/** Home -> Episodes, with the Episodes tab loaded. */
	static EpisodesScreen openEpisodes() {
		// Grid position 0 of the home screen opens the episodes screen.
		EpisodesScreen episodes = (EpisodesScreen) click(launch(), R.id.asot_buttons_container, 0);
		final ListView list = (ListView) episodes.findViewById(R.id.list_episodes);
		// The list is filled after the screen starts, so the helper waits until the adapter holds
		// at least one row.
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		return episodes;
	}

	/** Taps a row of the given list and starts the screen it asks for. */
	static Activity click(Activity from, int listId, int pos) {
		AdapterView<?> list = (AdapterView<?>) from.findViewById(listId);
		// The row's own item id is passed along with its position, so click handlers that key on
		// the id receive the real one. The view argument stays null.
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		return followTo(from);
	}

	static ListView showTab(EpisodesScreen episodes, int index, int listId) {
		// The result of idleUntil is ignored here. If a list never gets an adapter, it is returned
		// anyway and the caller's own assertions fail instead.
		episodes.tabs.getTabWidget().getChildTabViewAt(index).performClick();
		final ListView list = (ListView) episodes.findViewById(listId);
		idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	@SuppressWarnings("unchecked")
	static String row(ListView list, int pos, String key) {
		// Each list item must be a HashMap, or the cast fails. A key the row lacks yields null.
		// Header rows keep their label under _STICKY_HEADER_DISPLAY.
		return (String) ((HashMap<String, Object>) list.getItemAtPosition(pos)).get(key);
	}

	@Test
	public void episodesListMonthHeadersAndOpensTracks() {
		EpisodesScreen episodes = openEpisodes();
		ListView list = (ListView) episodes.findViewById(R.id.list_episodes);
		// 9 episodes in 5 months, newest first, each month led by a header row
		assertEquals(14, list.getCount());
		assertEquals("February 2013", row(list, 0, "_STICKY_HEADER_DISPLAY"));
		assertEquals("600", row(list, 1, "episodeNumber"));
		assertEquals("January 2013", row(list, 3, "_STICKY_HEADER_DISPLAY"));
		assertEquals("May 2001", row(list, 12, "_STICKY_HEADER_DISPLAY"));
		assertEquals("0", row(list, 13, "episodeNumber"));

		View sticky = episodes.findViewById(R.id.list_sticky_header_layout);
		assertEquals(View.GONE, sticky.getVisibility());
		// A touch near the top of the list is what makes the sticky header appear, showing the
		// first month.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, sticky.getVisibility());
		assertEquals("February 2013", ((TextView) episodes.findViewById(R.id.list_sticky_header)).getText().toString());

		// a header row ignores taps; an episode row opens its tracks
		list.performItemClick(null, 0, 0);
		// peekNextStartedActivity leaves the queue untouched, so the click below still finds its
		// own intent.
		assertEquals(null, shadowOf(episodes).peekNextStartedActivity());
		Activity tracks = click(episodes, R.id.list_episodes, 1);
		assertEquals(TracksScreen.class, tracks.getClass());
		assertEquals("600", ((Episode) tracks.getIntent().getParcelableExtra("episode")).episodeNumber);
	}

	@Test
	public void weeklyFavsAndClassicsListTracksThatOpenTheTrackScreen() {
		EpisodesScreen episodes = openEpisodes();
		ListView weekly = showTab(episodes, 1, R.id.list_weekly_favs);
		assertEquals(5, weekly.getCount());
		assertEquals("Crosswind", row(weekly, 0, "trackName"));
		assertEquals("Glass Horizon", row(weekly, 4, "trackName"));

		ListView classics = showTab(episodes, 2, R.id.list_classics);
		assertEquals(4, classics.getCount());
		assertEquals("First Light Over Water", row(classics, 0, "trackName"));

		// Position 1 of the classics opens track 20, and the intent carries all four classics in
		// tracksList.
		classics.performItemClick(null, 1, 1);
		Intent track = shadowOf(episodes).getNextStartedActivity();
		assertEquals("fm.asot.screens.EpisodeTrackScreen", track.getComponent().getClassName());
		assertEquals(20, track.getIntExtra("trackPk", 0));
		assertEquals(4, track.getParcelableArrayListExtra("tracksList").size());
	}

	@Test
	public void recentAndFavsTabsToastWhenEmpty() {
		EpisodesScreen episodes = openEpisodes();
		showTab(episodes, 3, R.id.list_recent_episodes);
		// An empty tab shows a toast as soon as it is selected.
		assertEquals(episodes.getString(R.string.episodes_none_recent), ShadowToast.getTextOfLatestToast());
		showTab(episodes, 4, R.id.list_fav_episodes);
		assertEquals(episodes.getString(R.string.episodes_none_favs), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recentAndFavsTabsListTheSessionsItems() {
		// Both items are seeded before the screen is built, so the favourites and recent tabs pick
		// them up when shown.
		ASOTApplication.sessionVars.addRecentlyViewedTrack("27");
		ASOTApplication.sessionVars.addFavoriteTrack("14");
		EpisodesScreen episodes = openEpisodes();
		// opening an episode records it as recently viewed
		click(episodes, R.id.list_episodes, 6);

		ListView favs = showTab(episodes, 4, R.id.list_fav_episodes);
		assertEquals(1, favs.getCount());
		assertEquals("Glass Horizon", row(favs, 0, "trackName"));

		ListView recent = showTab(episodes, 3, R.id.list_recent_episodes);
		// Recent rows come under title rows: the "Episodes" title, episode 593, the "Tracks"
		// title, then track 27. That makes four rows in all.
		assertEquals(4, recent.getCount());
		assertEquals("Episodes", row(recent, 0, "__title"));
		assertEquals("593", row(recent, 1, "episodeNumber"));
		assertEquals("Tracks", row(recent, 2, "__title"));
		assertEquals("Six Hundred Suns", row(recent, 3, "trackName"));

		// Position 3 is the recent track, which opens the track screen for pk 27.
		recent.performItemClick(null, 3, 3);
		assertEquals(27, shadowOf(episodes).getNextStartedActivity().getIntExtra("trackPk", 0));
		// a recent episode opens with its tracks listed
		Activity tracks = click(episodes, R.id.list_recent_episodes, 1);
		assertEquals(3, ((ListView) tracks.findViewById(R.id.episode_tracks)).getCount());
	}
}
