/*
 * Robolectric tests that drive the app from its home grid into the track list, search, profile,
 * preferences, help, the about dialog and the shake-to-recolour logo screen, and that bind one
 * TweetsAdapter row directly. Navigation reuses EpisodesTest's click, openEpisodes and row helpers
 * together with AppTest's launch, followTo, idleUntil and text. Each test builds a fresh chain of
 * activities and checks what every screen emits through shadowOf(...).getNextStartedActivity().
 * Tests that need recent or favourite items seed ASOTApplication.sessionVars before launching the
 * screen that reads them.
 */
package fm.asot;

import static fm.asot.EpisodesTest.click;
import static fm.asot.EpisodesTest.openEpisodes;
import static fm.asot.EpisodesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import com.cylalor.android.media.model.Episode;

import fm.asot.list.TweetsAdapter;
import fm.asot.screens.ASOTScreen;
import fm.asot.screens.ASOTSearchScreen;
import fm.asot.screens.AboutScreen;
import fm.asot.screens.HelpScreen;
import fm.asot.screens.PreferencesScreen;
import fm.asot.screens.ProfileScreen;
import fm.asot.screens.TracksScreen;
import fm.asot.utils.ASOTSessionVars;

public class BrowseTest extends AppTest {

	/**
	 * Clicks the action-bar button at the given child position of mActionsView. On a TracksScreen
	 * or ArtistSearchTracksScreen, index 1 is the play action. On the search screen, index 0 shows
	 * the about dialog.
	 */
	static void tapAction(ASOTScreen screen, int index) {
		screen.actionBar.mActionsView.getChildAt(index).performClick();
	}

	/** Home -> Episodes -> the episode at the given row of the Episodes tab. */
	static TracksScreen openEpisode(int row) {
		// The row index also counts the month header rows of the Episodes list, so 6 lands on
		// episode 593 rather than on the sixth episode.
		return (TracksScreen) click(openEpisodes(), R.id.list_episodes, row);
	}

	@Test
	public void tracksScreenListsAStreamableEpisode() {
		// Row 6 is an episode with a stream id, so the screen shows the set-available label and
		// offers a play action.
		TracksScreen tracks = openEpisode(6);
		assertEquals("Episode 593 (Year Mix 2012)", tracks.actionBar.mTitleView.getText().toString());
		ListView list = (ListView) tracks.findViewById(R.id.episode_tracks);
		assertEquals(3, list.getCount());
		assertEquals("Tidal Arc (Year Mix Edit)", row(list, 0, "trackName"));
		assertEquals("Undertow (Original Mix)", row(list, 2, "trackName"));
		assertEquals(View.VISIBLE, tracks.findViewById(R.id.set_available_label).getVisibility());
		// Just opening the tracks screen is enough to add the episode number to the session's
		// recently viewed list.
		assertTrue(ASOTApplication.sessionVars.getRecentlyViewedEpisodes().contains("593"));

		// Action 1 starts the player, and the Episode parcelable in the intent carries the stream
		// id through.
		tapAction(tracks, 1);
		Intent play = shadowOf(tracks).getNextStartedActivity();
		assertEquals("fm.asot.screens.EpisodePlayerScreen", play.getComponent().getClassName());
		assertEquals("81000593", ((Episode) play.getParcelableExtra("episode")).soundcloudID);
	}

	@Test
	public void tracksScreenTitlesAndNoStreamWithoutAnScID() {
		// Row 7 has no stream id, so the label is gone and only one action remains in the bar,
		// because the play action is never added.
		TracksScreen top20 = openEpisode(7);
		assertEquals("Episode 592 (Top 20 2012)", top20.actionBar.mTitleView.getText().toString());
		assertEquals(View.GONE, top20.findViewById(R.id.set_available_label).getVisibility());
		assertEquals(1, top20.actionBar.mActionsView.getChildCount());
		assertEquals("Episode 591", openEpisode(8).actionBar.mTitleView.getText().toString());
		// Row 13 is episode 0, whose title comes from a string resource rather than from the
		// stored name.
		assertEquals(top20.getString(R.string.episode_0_title), openEpisode(13).actionBar.mTitleView.getText().toString());
	}

	/**
	 * Builds the same kind of search intent the platform would deliver, with the text under
	 * SearchManager.QUERY.
	 */
	static Intent search(String query) {
		Intent i = new Intent(Intent.ACTION_SEARCH);
		i.putExtra(SearchManager.QUERY, query);
		return i;
	}

	@Test
	public void searchListsMatchingTracksAndRefusesShortQueries() {
		// Item 1 of the home grid starts the search screen. The controller is built from that
		// started intent so that later queries can be pushed into the same instance with
		// newIntent.
		Activity home = launch();
		((android.widget.AdapterView<?>) home.findViewById(R.id.asot_buttons_container)).performItemClick(null, 1, 1);
		ActivityController<ASOTSearchScreen> c = Robolectric.buildActivity(ASOTSearchScreen.class,
				shadowOf(home).getNextStartedActivity()).setup();
		ASOTSearchScreen screen = c.get();
		// Before any query, only the filler text is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_filler_text).getVisibility());

		c.newIntent(search("north"));
		ListView results = (ListView) screen.findViewById(R.id.search_results);
		assertEquals(2, results.getCount());
		assertEquals("Northbound (Quill Remix)", row(results, 0, "trackName"));
		assertEquals("Results for \"north\"", text(screen, R.id.search_results_info));
		assertEquals("2 tracks found", text(screen, R.id.search_results_num_found));
		assertEquals(View.GONE, screen.findViewById(R.id.search_filler_text).getVisibility());

		// A one-character query is refused with a toast, and the two earlier results stay in the
		// list.
		c.newIntent(search("n"));
		assertEquals(screen.getString(R.string.search_char_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(2, results.getCount());
	}

	@Test
	public void profileCountsFavouritesAndShares() {
		// Two recent episodes, one recent track and two favourites are seeded before launch, so
		// the profile counters below come to 2, 1 and 2.
		ASOTSessionVars session = ASOTApplication.sessionVars;
		session.addRecentlyViewedEpisode("600");
		session.addRecentlyViewedEpisode("599");
		session.addRecentlyViewedTrack("27");
		session.addFavoriteTrack("14");
		session.addFavoriteTrack("22");
		Activity home = launch();
		ProfileScreen profile = (ProfileScreen) click(home, R.id.asot_buttons_container, 6);
		assertEquals("2", text(profile, R.id.profile_num_recent_episodes));
		assertEquals("1", text(profile, R.id.profile_num_recent_tracks));
		assertEquals("2", text(profile, R.id.profile_num_favs));
		// No user name was stored, so the name view is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.profile_user_name).getVisibility());

		ListView favs = (ListView) profile.findViewById(R.id.profile_fav_tracks);
		assertEquals(2, favs.getCount());
		assertEquals("Northbound", row(favs, 0, "trackName"));
		// Position 1 opens track 14 while row 0 is another track, so the list does not follow the
		// order the favourites were added in.
		favs.performItemClick(null, 1, 1);
		Intent track = shadowOf(profile).getNextStartedActivity();
		assertEquals("fm.asot.screens.EpisodeTrackScreen", track.getComponent().getClassName());
		assertEquals(14, track.getIntExtra("trackPk", 0));

		// Action 1 wraps the share intent in a chooser, so the text is read from the inner intent
		// under EXTRA_INTENT.
		tapAction(profile, 1);
		Intent chooser = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(profile.getString(R.string.share_asot_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void profileWithPlayedTracksButNoFavouritesSaysThereAreNone() {
		// A played track alone makes the message appear, because the favourites list is still
		// empty.
		ASOTApplication.sessionVars.addRecentlyViewedTrack("27");
		ProfileScreen profile = (ProfileScreen) click(launch(), R.id.asot_buttons_container, 6);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_no_tracks_played_msg).getVisibility());
		assertEquals("No favorite tracks yet.", text(profile, R.id.profile_no_tracks_played_msg));
	}

	@Test
	public void preferencesFromTheTrackMenuStoreBothSettings() {
		// Row 0 of episode 593's tracks opens a track screen, whose options menu holds the
		// preferences entry.
		Activity track = click(openEpisode(6), R.id.episode_tracks, 0);
		assertTrue(shadowOf(track).clickMenuItem(R.id.preferences_screen));
		PreferenceActivity prefs = (PreferenceActivity) followTo(track);
		assertEquals(PreferencesScreen.class, prefs.getClass());
		ListView list = prefs.getListView();
		// The preference rows appear after the activity starts, so the test waits until both
		// entries are in the adapter.
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		ASOTSessionVars session = ASOTApplication.sessionVars;

		// Tapping the first row flips the quality setting to false and leaves the playlist setting
		// at true. Each tap confirms itself with its own toast.
		shadowOf(list).performItemClick(0);
		assertEquals(prefs.getString(R.string.hdquality_updated), ShadowToast.getTextOfLatestToast());
		assertEquals(false, session.prefersHiQuality());
		assertEquals(true, session.playlistEnabled());

		shadowOf(list).performItemClick(1);
		assertEquals(prefs.getString(R.string.playlistenabled_updated), ShadowToast.getTextOfLatestToast());
		assertEquals(false, session.playlistEnabled());
	}

	@Test
	public void helpListsFaqAndContacts() {
		// Grid position 7 opens the help screen.
		HelpScreen help = (HelpScreen) click(launch(), R.id.asot_buttons_container, 7);
		// a question row and an answer row per FAQ entry
		assertEquals(6, ((TableLayout) help.findViewById(R.id.faq_table)).getChildCount());
		// Five contact rows, each a TableRow holding a label TextView and a value TextView.
		TableLayout contacts = (TableLayout) help.findViewById(R.id.contact_table);
		assertEquals(5, contacts.getChildCount());
		TableRow email = (TableRow) contacts.getChildAt(0);
		assertEquals("Email", ((TextView) email.getChildAt(0)).getText().toString());
		assertEquals("support@sampleradio.example", ((TextView) email.getChildAt(1)).getText().toString());
	}

	@Test
	public void infoActionShowsTheAboutDialog() {
		// Grid position 1 is the search screen. Its action 0 shows AboutScreen as a dialog rather
		// than starting an activity.
		ASOTScreen search = (ASOTScreen) click(launch(), R.id.asot_buttons_container, 1);
		tapAction(search, 0);
		AboutScreen about = (AboutScreen) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_asot_version)).getText().toString());
	}

	/** The logo's centre pixel, one of the screen's eight colours. */
	static String logoColour(ImageView logo) {
		// The drawable must be a BitmapDrawable, or the cast fails. The pixel comes from integer
		// division of width and height by 2. For an opaque pixel, Integer.toHexString gives eight
		// lowercase digits with the ff alpha first, which is the form of the listed values. The
		// colour string doubles as the failure message.
		Bitmap b = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		String colour = Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		assertTrue(colour, "ff65b32e ffe52322 ff009adf ff27348b ffe71e6e ff96368b ffea5b1b ff7dbbb6".contains(colour));
		return colour;
	}

	/**
	 * Native graphics mode makes decoded bitmaps carry real pixels, so getPixel in logoColour
	 * reads the drawn colour.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showLoveColoursTheLogoAndAShakeRecolours() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is added before the screen launches, so the screen finds it and
		// registers exactly one listener.
		shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Activity love = click(launch(), R.id.asot_buttons_container, 5);
		ImageView logo = (ImageView) love.findViewById(R.id.asot_image);
		Drawable first = logo.getDrawable();
		logoColour(logo);
		assertEquals(1, shadowSensors.getListeners().size());

		// a reading at rest is no shake
		shadowSensors.sendSensorEventToListeners(accel(0, 0, SensorManager.GRAVITY_EARTH));
		assertSame(first, logo.getDrawable());
		// A reading of 12 on both x and y on top of gravity counts as a shake and swaps in a new
		// drawable. Only the drawable's identity is checked, so the new colour may equal the old
		// one.
		shadowSensors.sendSensorEventToListeners(accel(12, 12, SensorManager.GRAVITY_EARTH));
		assertNotSame(first, logo.getDrawable());
		logoColour(logo);
	}

	/**
	 * Builds an accelerometer event whose values array is x, y, z in that order.
	 */
	static android.hardware.SensorEvent accel(float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).build();
	}

	@Test
	public void tweetsAdapterBindsATweetRow() {
		// The keys are the ones the adapter reads. from_user is rendered with a leading @, while
		// the other three fields are shown as given.
		HashMap<String, Object> tweet = new HashMap<String, Object>();
		tweet.put("text", "Episode 600 tonight");
		tweet.put("from_user", "sampleradio");
		tweet.put("from_user_name", "Sample Radio");
		tweet.put("created_at", "Thu, 14 Feb 2013 20:00:00");
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(tweet);
		Context app = RuntimeEnvironment.getApplication();
		ViewGroup parent = new ListView(app);
		// Passing a null convertView makes getView inflate a new row, and the ListView parent
		// supplies its layout params.
		View v = new TweetsAdapter(app, rows).getView(0, null, parent);
		assertEquals("Episode 600 tonight", ((TextView) v.findViewById(R.id.tweet_status)).getText().toString());
		assertEquals("@sampleradio", ((TextView) v.findViewById(R.id.from_user)).getText().toString());
		assertEquals("Sample Radio", ((TextView) v.findViewById(R.id.from_user_name)).getText().toString());
		assertEquals("Thu, 14 Feb 2013 20:00:00", ((TextView) v.findViewById(R.id.created_at)).getText().toString());
	}
}
