/*
 * Drives the track detail screen end to end in Robolectric: each test taps from Home through the
 * Episodes list and an episode's track list to one track, as a user would, then checks the video
 * search, stepping with the playlist bar, the favourite heart, sharing, the MP3 search menu and
 * the recently viewed list. openTrack keeps the Episodes activity in the episodes field so later
 * assertions can switch its tabs. Results that arrive later are awaited with the inherited
 * idleUntil. The screen's private videoView and the player's videoId are read by reflection
 * through field.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.cylalor.android.media.PlaylistManager;
import com.cylalor.android.media.YouTubeVideoView;
import com.cylalor.android.media.model.Track;
import com.google.android.youtube.player.YouTubePlayer;

import fm.asot.screens.EpisodeTrackScreen;
import fm.asot.screens.PreferencesScreen;

public class TrackScreenTest extends AppTest {

	/** The Episodes screen the track was opened from. */
	private Activity episodes;

	@Test
	public void searchCuesTheFoundVideoAndShowsItsDetails() {
		EpisodeTrackScreen screen = openTrack("600", 27);
		RatingBar rating = (RatingBar) screen.findViewById(R.id.video_rating);
		ImageView thumbnail = (ImageView) screen.findViewById(R.id.video_thumbnail);
		// The rating bar and the thumbnail are both filled once the search has answered, so the
		// test waits for both before reading the video id.
		assertTrue(idleUntil(() -> rating.getVisibility() == View.VISIBLE && thumbnail.getDrawable() != null));
		assertEquals("Ry6jH2dUi9C", videoId(screen));
		// The found video is only cued, not started, unlike a track reached with the playlist bar,
		// which plays at once.
		assertFalse(videoView(screen).isPlaying());
		assertEquals(5f, rating.getRating(), 0f); // 4.94 in the bar's half stars
		assertEquals("7:11", text(screen, R.id.episode_track_duration));
		assertEquals("Six Hundred Suns", text(screen, R.id.episode_track_name));
	}

	@Test
	public void searchPassesOverAnEntryWithoutLengthAndShowsOneWithoutRating() {
		// Going by the test's name, this track's search results hold an entry without a length
		// ahead of the expected one, and the screen settles on a later entry that has no rating.
		EpisodeTrackScreen screen = openTrack("598", 21);
		assertTrue(idleUntil(() -> videoId(screen) != null));
		assertEquals("Cq8wE4nGs3Y", videoId(screen));
		// The duration gets its own wait because it can be filled after the video id is set.
		assertTrue(idleUntil(() -> "7:24".equals(text(screen, R.id.episode_track_duration))));
	}

	@Test
	public void trackWithoutVideoShowsNoneFoundToastAndSharesNoLink() {
		// Track 29 has no matching video, so the screen shows the none-found string as a toast and
		// its player holds no id.
		EpisodeTrackScreen screen = openTrack("600", 29);
		String noneFound = screen.getString(R.string.episode_track_none_found);
		assertTrue(idleUntil(() -> noneFound.equals(ShadowToast.getTextOfLatestToast())));
		assertNull(videoId(screen));
		shadowOf(screen).clickMenuItem(R.id.share_track);
		// The started activity is the chooser, and the ACTION_SEND intent itself travels as the
		// chooser's EXTRA_INTENT.
		Intent send = (Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).contains("youtube"));
	}

	@Test
	public void playlistBarStepsThroughTheEpisodesTracks() {
		EpisodeTrackScreen screen = openTrack("600", 27);
		Button prev = (Button) screen.findViewById(R.id.playlist_bar_prev);
		Button next = (Button) screen.findViewById(R.id.playlist_bar_next);
		assertEquals(View.INVISIBLE, prev.getVisibility());
		// The bar describes the track the buttons lead to: on pk 27, the first of four, prev is
		// hidden and the text names the next track, Crosswind, at position 2/4.
		assertEquals("2/4. Crosswind - Kestrel Drift", text(screen, R.id.playlist_bar_text));
		// The first search must finish before stepping, so that the id checked next comes from the
		// click and not from the initial load.
		assertTrue(idleUntil(() -> videoId(screen) != null));

		next.performClick();
		assertTrue(idleUntil(() -> "Ve1qS5tZy3N".equals(videoId(screen))));
		// Unlike the first search's result, a track reached with the bar plays straight away.
		assertTrue(videoView(screen).isPlaying());
		assertEquals(Integer.valueOf(28), videoView(screen).getTrack().pk);
		assertEquals("Crosswind", text(screen, R.id.episode_track_name));
		// prev appears once the current track is no longer the first one.
		assertEquals(View.VISIBLE, prev.getVisibility());

		prev.performClick();
		assertTrue(idleUntil(() -> "Ry6jH2dUi9C".equals(videoId(screen))));
		assertEquals("Six Hundred Suns", text(screen, R.id.episode_track_name));
	}

	@Test
	public void lastTrackOffersOnlyThePreviousOne() {
		EpisodeTrackScreen screen = openTrack("600", 30);
		// On pk 30, the last track, next is hidden and the bar switches to the previous-track
		// wording, describing pk 29 at position 3/4.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.playlist_bar_next).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.playlist_bar_prev).getVisibility());
		assertEquals(screen.getString(R.string.episode_track_playlist_prev), text(screen, R.id.playlist_bar_pretext));
		assertEquals("3/4. Northbound (Quill Remix) - Nessa Quill", text(screen, R.id.playlist_bar_text));
	}

	@Test
	public void playlistManagerEndsHaveNoPreviousOrNext() {
		// Builds a bare four-track list, pks 27 to 30, with no screen involved, to check
		// PlaylistManager's ends directly.
		List<Track> tracks = new ArrayList<Track>();
		for (int pk = 27; pk <= 30; pk++) {
			Track t = new Track();
			t.setPk(pk);
			tracks.add(t);
		}
		PlaylistManager playlist = new PlaylistManager(tracks);
		assertTrue(playlist.playTrack(27));
		assertNull(playlist.getPrevTrack());
		assertEquals(Integer.valueOf(28), playlist.getNextTrack().pk);
		assertTrue(playlist.playTrack(30));
		assertNull(playlist.getNextTrack());
		assertEquals(Integer.valueOf(29), playlist.getPrevTrack().pk);
		// playTrack with a pk that is not in the list returns false and leaves the current track
		// at 30.
		assertFalse(playlist.playTrack(1));
		assertEquals(Integer.valueOf(30), playlist.getCurrentTrack().pk);
	}

	@Test
	public void endedVideoLoadsTheNextTrack() {
		EpisodeTrackScreen screen = openTrack("600", 27);
		assertTrue(idleUntil(() -> videoId(screen) != null));
		videoView(screen).start();
		// Four minutes of main-looper time are enough for the started video to end here, and the
		// end then loads and plays pk 28's video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertTrue(idleUntil(() -> "Ve1qS5tZy3N".equals(videoId(screen))));
		assertTrue(videoView(screen).isPlaying());
		assertEquals("Crosswind", text(screen, R.id.episode_track_name));

		// stopped as the screen's destroy stops it, the view loads no video found later
		YouTubeVideoView view = videoView(screen);
		view.stopPlayback();
		assertFalse(view.loadPlayerWithVideo("Ry6jH2dUi9C"));
	}

	@Test
	public void preferencesFromMenuCanStopTheAutoNext() {
		EpisodeTrackScreen screen = openTrack("600", 27);
		assertTrue(idleUntil(() -> videoId(screen) != null));
		// followTo gives back the activity that the menu click started, here the
		// PreferencesScreen.
		shadowOf(screen).clickMenuItem(R.id.preferences_screen);
		PreferenceActivity prefs = (PreferenceActivity) followTo(screen);
		assertEquals(PreferencesScreen.class, prefs.getClass());
		CheckBoxPreference playlist = (CheckBoxPreference) prefs.findPreference("fm.asot.EnablePlaylist");
		ListView list = prefs.getListView();
		// Row 1 of the preference list is the EnablePlaylist checkbox, and clicking that row turns
		// it off, as the next assertion checks.
		list.performItemClick(null, 1, 1);
		assertFalse(playlist.isChecked());

		videoView(screen).start();
		// With auto-next off, the same four minutes end the video and leave it stopped on pk 27
		// instead of moving on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertFalse(videoView(screen).isPlaying());
		assertEquals("Ry6jH2dUi9C", videoId(screen));
		assertEquals("Six Hundred Suns", text(screen, R.id.episode_track_name));
	}

	@Test
	public void actionBarHeartFavouritesTrackForTheFavsTab() {
		EpisodeTrackScreen screen = openTrack("600", 27);
		// The heart is the first action in the screen's action bar, and its ImageButton sits under
		// the actionbar_item id.
		ImageButton heart = (ImageButton) screen.actionBar.mActionsView.getChildAt(0).findViewById(R.id.actionbar_item);
		heart.performClick();
		// Robolectric's drawable shadow records the resource a drawable was created from, which
		// tells hearted from unhearted.
		assertEquals(R.drawable.hearted, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Favorited Six Hundred Suns by Mira Solen"));

		TabHost tabs = (TabHost) episodes.findViewById(R.id.episodes_tabhost);
		// Tab 4 of the Episodes tab host lists favourite tracks, and each row carries the track's
		// pk as a string under TrackKey.
		tabs.setCurrentTab(4);
		ListView favs = (ListView) episodes.findViewById(R.id.list_fav_episodes);
		assertTrue(idleUntil(() -> favs.getAdapter() != null && favs.getAdapter().getCount() == 1));
		assertEquals("27", ((Map<?, ?>) favs.getItemAtPosition(0)).get("TrackKey"));
	}

	@Test
	public void menuFavouriteTogglesAndTheHeartFollows() {
		EpisodeTrackScreen screen = openTrack("600", 28);
		ImageButton heart = (ImageButton) screen.actionBar.mActionsView.getChildAt(0).findViewById(R.id.actionbar_item);
		shadowOf(screen).clickMenuItem(R.id.fav_track);
		// The menu item and the heart share one favourites set, held as pk strings in
		// ASOTApplication.sessionVars, so toggling twice brings back the unhearted drawable.
		assertTrue(ASOTApplication.sessionVars.getFavoriteTracks().contains("28"));
		assertEquals(R.drawable.hearted, shadowOf(heart.getDrawable()).getCreatedFromResId());
		shadowOf(screen).clickMenuItem(R.id.fav_track);
		assertFalse(ASOTApplication.sessionVars.getFavoriteTracks().contains("28"));
		assertEquals(R.drawable.unhearted, shadowOf(heart.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareSendsTheTrackWithItsVideoLink() {
		EpisodeTrackScreen screen = openTrack("600", 27);
		assertTrue(idleUntil(() -> videoId(screen) != null));
		shadowOf(screen).clickMenuItem(R.id.share_track);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject numbers the track by its place in the episode: pk 27 comes first, so it
		// reads Track 1, not its pk.
		assertEquals("#ASOT Episode 600 Track 1", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The leading space and the doubled spaces between the parts are part of the expected text
		// and are matched exactly.
		assertEquals(" #NP Six Hundred Suns by Mira Solen  http://www.youtube.com/watch?v=Ry6jH2dUi9C  #ASOT 600",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mp3SearchOpensTheStoreUnlessTheMp3AppIsInstalled() {
		EpisodeTrackScreen screen = openTrack("600", 27);
		shadowOf(screen).clickMenuItem(R.id.amazon_search);
		// Without the MP3 app installed, the menu opens a market search for that app's package.
		assertEquals("market://search?q=pname:com.amazon.mp3", shadowOf(screen).getNextStartedActivity().getDataString());

		// Once the app's activity is registered with the shadow package manager, the screen finds
		// the app installed and sends its own search intent carrying "name - artist".
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.amazon.mp3", "com.amazon.mp3.activity.IntentProxyActivity"));
		shadowOf(screen).clickMenuItem(R.id.amazon_search);
		Intent amp = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.amazon.mp3.action.EXTERNAL_EVENT", amp.getAction());
		assertEquals("Six Hundred Suns - Mira Solen", amp.getStringExtra("com.amazon.mp3.extra.SEARCH_STRING"));
	}

	@Test
	public void openedTrackIsRecordedAsRecentlyViewed() {
		openTrack("600", 29);
		TabHost tabs = (TabHost) episodes.findViewById(R.id.episodes_tabhost);
		// Tab 3 lists recently viewed tracks, and the track just opened is expected last, at index
		// 3 of four rows.
		tabs.setCurrentTab(3);
		ListView recents = (ListView) episodes.findViewById(R.id.list_recent_episodes);
		assertTrue(idleUntil(() -> recents.getAdapter() != null && recents.getAdapter().getCount() == 4));
		assertEquals("29", ((Map<?, ?>) recents.getItemAtPosition(3)).get("TrackKey"));
	}

	@Test
	public void aTrackMissingFromTheDatabaseOpensWithItsViewsLeftAlone() {
		launch();
		// The screen is started directly with pk 999, which is not in the database, skipping the
		// lists; it stays open and its name view stays empty instead of finishing.
		Intent intent = new Intent().setClassName("fm.asot", EpisodeTrackScreen.class.getName()).putExtra("trackPk", 999);
		EpisodeTrackScreen screen = Robolectric.buildActivity(EpisodeTrackScreen.class, intent).setup().get();
		assertFalse(screen.isFinishing());
		assertEquals("", text(screen, R.id.episode_track_name));
	}

	/** Home's Episodes button, the episode's row, then the track's row, as a user taps them. */
	private EpisodeTrackScreen openTrack(String episode, int trackPk) {
		episodes = fromHome(0);
		click((ListView) episodes.findViewById(R.id.list_episodes), "episodeNumber", episode);
		Activity tracks = followTo(episodes);
		click((ListView) tracks.findViewById(R.id.episode_tracks), "TrackKey", Integer.toString(trackPk));
		return (EpisodeTrackScreen) followTo(tracks);
	}

	/**
	 * Waits until the list's adapter has rows, then clicks the first row whose map holds value
	 * under key. Row maps hold their values as strings, so callers pass pks as strings. If no row
	 * matches, the test fails with the key and the value in the message.
	 */
	private static void click(ListView list, String key, String value) {
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (value.equals(((Map<?, ?>) list.getItemAtPosition(i)).get(key))) {
				// A row view is built from the adapter to go with the click, and the row's
				// position is passed both as the position and as the id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(key + " " + value + " not listed");
	}

	private static YouTubeVideoView videoView(EpisodeTrackScreen screen) {
		return (YouTubeVideoView) field(screen, EpisodeTrackScreen.class, "videoView");
	}

	/** The id the stand-in player holds (it has no getter). */
	private static String videoId(EpisodeTrackScreen screen) {
		// Gives null when the screen has no video view yet or the view has no player yet, so the
		// waits above can call it before the search has finished.
		YouTubePlayer player = videoView(screen) == null ? null : videoView(screen).player;
		return player == null ? null : (String) field(player, player.getClass(), "videoId");
	}

	/**
	 * getDeclaredField looks only in class c, not in its superclasses, so c must be the class that
	 * declares the field. Reflection failures are turned into test failures.
	 */
	private static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
