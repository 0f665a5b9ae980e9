/*
 * Robolectric tests for the episode 550 section. The hub at home position 2 leads to the sets and
 * venues screens, and home position 3 opens an artist list grouped under first-letter header rows.
 * Other tests check an Artist's round trip through a Parcel and the artist tracks screen with its
 * play-all action. Pictures load after the screen appears, so the tests poll with idleUntil on
 * hasBitmap before checking them.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;

import com.cylalor.android.media.model.Artist;

import fm.asot.screens.ArtistSearchTracksScreen;
import fm.asot.screens.Episode550ArtistsScreen;
import fm.asot.screens.Episode550Screen;
import fm.asot.screens.Episode550SetsScreen;
import fm.asot.screens.Episode550VenuesScreen;
import fm.asot.screens.EpisodeTrackScreen;

public class Episode550Test extends AppTest {

	static boolean hasBitmap(ImageView v) {
		// Returns true only once a real bitmap is present. Any other drawable type, or an empty
		// BitmapDrawable, counts as not yet loaded.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	@Test
	public void hubButtonsOpenVenuesAndSets() {
		Activity hub = fromHome(2);
		assertEquals(Episode550Screen.class, hub.getClass());
		// The sets button is checked only through the intent it starts, while the venues button is
		// followed into a running activity.
		hub.findViewById(R.id.sets_550_button).performClick();
		assertEquals(Episode550SetsScreen.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.venues_550_button).performClick();
		assertEquals(Episode550VenuesScreen.class, followTo(hub).getClass());
	}

	@Test
	public void venuesListTheEventsAndOpenTheirWebsites() {
		Activity hub = fromHome(2);
		hub.findViewById(R.id.venues_550_button).performClick();
		Activity venues = followTo(hub);
		ListView list = (ListView) venues.findViewById(R.id.episode_550_venues);
		assertEquals(5, list.getCount());
		// getChildAt reads a row already laid out by the list, so this only works for rows on
		// screen.
		View first = list.getChildAt(0);
		assertEquals("25 Feb 2012", text(first, R.id.events_list_item_date));
		assertEquals("Port Aldwyn", text(first, R.id.events_list_item_city));
		assertEquals("UK", text(first, R.id.events_list_item_country));
		assertEquals(View.VISIBLE, first.findViewById(R.id.flag_image).getVisibility());
		// For these events the flag is shown and the venue name is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.events_list_item_venue).getVisibility());

		// Tapping an event opens its website through ACTION_VIEW.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent browser = shadowOf(venues).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/asot550/veltmar", browser.getDataString());
	}

	@Test
	public void artistsListUnderLetterHeadersWithBeatportPictures() {
		Activity artists = fromHome(3);
		assertEquals(Episode550ArtistsScreen.class, artists.getClass());
		ListView list = (ListView) artists.findViewById(R.id.episode_550_artists);
		// 7 artists, each under its own first-letter header
		assertEquals(14, list.getCount());
		// Header rows carry the letter and are disabled, which is why a tap on them starts
		// nothing.
		assertEquals("A", text(list.getChildAt(0), R.id.artists_item_state));
		assertFalse(list.getChildAt(0).isEnabled());
		assertEquals("Aurel Vane", text(list.getChildAt(1), R.id.artists_name));
		assertEquals("C", text(list.getChildAt(2), R.id.artists_item_state));
		final ImageView picture = (ImageView) list.getChildAt(1).findViewById(R.id.artists_thumbnail);
		assertTrue(idleUntil(() -> hasBitmap(picture)));
		// The tag holds the picture URL that was loaded: the artist's picture address with
		// LIST_IMAGE_SIZE appended as the query.
		assertEquals("http://beatport-images.example/artists/900001.jpg?" + ASOTApplication.LIST_IMAGE_SIZE, picture.getTag());

		// A header row opens nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(artists).getNextStartedActivity());
	}

	@Test
	public void artistWithoutBeatportUrlHasNoPicture() {
		ListView list = (ListView) fromHome(3).findViewById(R.id.episode_550_artists);
		// Veldt Signal, last row under "V"
		View row = list.getAdapter().getView(13, null, list);
		assertEquals("Veldt Signal", text(row, R.id.artists_name));
		assertEquals(View.GONE, row.findViewById(R.id.artists_thumbnail).getVisibility());
	}

	@Test
	public void anArtistRowComesBackOutOfAnIntent() {
		// The map mimics a stored artist row. The test expects beatportID to come out as the last
		// path segment of beatportURL.
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("pk", "4");
		row.put("artistName", "Nessa Quill");
		row.put("beatportURL", "http://www.beatport.com/artist/nessa-quill/900004");
		Parcel parcel = Parcel.obtain();
		// Writing a whole Intent and rebuilding it through Intent.CREATOR sends the Artist through
		// its own Parcelable write and read. setDataPosition(0) rewinds the parcel so the read
		// starts at the beginning.
		new Intent().putExtra("artist", new Artist(row)).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Artist back = Intent.CREATOR.createFromParcel(parcel).getParcelableExtra("artist");
		assertEquals("Nessa Quill", back.artist);
		assertEquals("900004", back.beatportID);
	}

	@Test
	public void artistTapShowsTheirTracksAndPlaysAll() {
		Activity artists = fromHome(3);
		ListView list = (ListView) artists.findViewById(R.id.episode_550_artists);
		// Row 1 is the first artist under the "A" header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity tracks = followTo(artists);
		assertEquals(ArtistSearchTracksScreen.class, tracks.getClass());
		View screen = tracks.getWindow().getDecorView();
		// The artist name appears in upper case in the title, and the count line reads "3 found".
		assertEquals("AUREL VANE tracks", text(screen, R.id.artist_tracks_title));
		assertEquals("3 found", text(screen, R.id.artist_tracks_title_numTracks));
		assertEquals(3, ((ListView) tracks.findViewById(R.id.artist_tracks_list)).getCount());
		final ImageView picture = (ImageView) tracks.findViewById(R.id.artist_picture);
		assertTrue(idleUntil(() -> hasBitmap(picture)));

		// play all: the newest of the artist's tracks first
		((ArtistSearchTracksScreen) tracks).actionBar.mActionsView.getChildAt(1).performClick();
		// Play all opens the track screen at track 25 and passes all three tracks along in
		// tracksList.
		Intent play = shadowOf(tracks).getNextStartedActivity();
		assertEquals(EpisodeTrackScreen.class.getName(), play.getComponent().getClassName());
		assertEquals(25, play.getIntExtra("trackPk", 0));
		assertEquals(3, play.getParcelableArrayListExtra("tracksList").size());
	}
}
