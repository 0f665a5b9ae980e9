/*
 * Drives Facebook sign-in through Parse against a stub server, then checks where the user's
 * favourite and recent lists live. They are stored on the device before linking, move into Parse
 * when Home opens again, and are read back from Parse afterwards. Before every test,
 * emptyParseServer installs a handler with two switches: it can make Facebook stop answering from
 * a chosen sign-in request, and it can make Parse reject class requests whose body holds a chosen
 * text. The handler counts answered and failed class requests in statics that the tests poll.
 * Helpers tap through the terms and merge dialogs, count the user's Parse rows and read list
 * cells, each waiting with idleUntil.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import fm.asot.model.FacebookUser;
import fm.asot.screens.ASOTScreen;
import fm.asot.screens.EpisodesScreen;
import fm.asot.stubs.ParseApi;
import fm.asot.stubs.StubServers;
import fm.asot.utils.ASOTSessionVars;

public class LoginTest extends AppTest {

	/** Facebook stops answering from this Parse sign-in request on (0: never). */
	static int facebookFailsFromSignIn;
	/** Requests on Parse classes the server has answered. */
	static final AtomicInteger classCalls = new AtomicInteger();
	/** Parse fails the requests on classes whose body holds this (null: none), and counts them. */
	static String parseFails;
	static final AtomicInteger failures = new AtomicInteger();

	@Before
	public void emptyParseServer() throws Exception {
		// These statics outlive a test, so each test starts with Facebook answering, no class
		// calls counted and no Parse failures.
		facebookFailsFromSignIn = 0;
		classCalls.set(0);
		parseFails = null;
		// A new ParseApi is made for every test, and a single instance answers every request that
		// test makes.
		final ParseApi api = new ParseApi();
		// signIns counts POSTs to the users path. When the count reaches facebookFailsFromSignIn,
		// the account property is pointed at a missing-account file until the After method clears
		// it. With 2, for example, the first sign-in request passes and Facebook fails from the
		// second on. With 0 the count, which starts at 1, never matches.
		final AtomicInteger signIns = new AtomicInteger();
		StubServers.register("api.parse.com", ex -> {
			if ((ex.getRequestMethod() + ex.getRequestURI().getPath()).equals("POST/1/users")
					&& signIns.incrementAndGet() == facebookFailsFromSignIn)
				System.setProperty("facebook.account", "stubs/data/no-such-account.properties");
			// The body is read in full so the failure check can look into it. setStreams then
			// hands the same bytes back as the request stream, so api.handle can still read them;
			// null keeps the response stream unchanged.
			byte[] body = ex.getRequestBody().readAllBytes();
			ex.setStreams(new ByteArrayInputStream(body), null);
			// Only paths under /1/classes/ are failed, so sign-in and user requests always pass.
			if (parseFails != null && ex.getRequestURI().getPath().startsWith("/1/classes/") && new String(body).contains(parseFails)) {
				failures.incrementAndGet();
				// A 400 carrying a body with code and error fields, in the form Parse answers
				// errors with.
				byte[] down = "{\"code\":1,\"error\":\"down\"}".getBytes();
				ex.sendResponseHeaders(400, down.length);
				ex.getResponseBody().write(down);
				ex.close();
				return;
			}
			api.handle(ex);
			// classCalls is raised only after the stub has answered, so a test waiting for a count
			// knows those answers were sent.
			if (ex.getRequestURI().getPath().startsWith("/1/classes/"))
				classCalls.incrementAndGet();
		});
	}

	@After
	public void facebookAnswersAgain() {
		facebookFailsFromSignIn = 0;
		System.clearProperty("facebook.account");
	}

	static ASOTSessionVars session() {
		// Tests change this static session directly to seed the stored lists before launching.
		return ASOTApplication.sessionVars;
	}

	static AlertDialog awaitDialog(String message) {
		// Polls until the latest alert dialog carries exactly this message. String.valueOf turns a
		// null message into "null", so equals never throws, and a false result fails the test.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps Home's login button, accepts the terms when asked and answers the merge dialog. */
	static void signIn(Activity home, boolean merge) {
		home.findViewById(R.id.login_button).performClick();
		// The terms dialog shows only while the session has no accepted terms, so a second sign-in
		// in the same test goes straight to the merge question.
		if (!session().hasAcceptedLoginTerms()) {
			AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(terms.isShowing());
			assertEquals(home.getString(R.string.login_terms_text), ((TextView) shadowOf(terms).getView()).getText().toString());
			terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Waits for the merge question before answering: positive when merge is true, negative
		// otherwise.
		awaitDialog(home.getString(R.string.facebook_user_merge)).getButton(merge ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** The user's rows of a Parse class, as the server holds them. */
	static int parseRows(String clz) {
		try {
			// count() runs on the calling thread against the stub. A ParseException becomes an
			// AssertionError, so a condition polled by idleUntil fails loudly without a throws
			// clause.
			return ParseQuery.getQuery(clz).whereEqualTo("user", ParseUser.getCurrentUser()).count();
		} catch (ParseException e) {
			throw new AssertionError(e);
		}
	}

	/** Shows a tab of the Episodes screen and returns its list once filled. */
	static ListView tab(EpisodesScreen episodes, int index, int listId) {
		// Clicks the tab's own view, so the listener that a user's tap fires runs; the wait covers
		// an adapter that is set later.
		episodes.tabs.getTabWidget().getChildTabViewAt(index).performClick();
		ListView list = (ListView) episodes.findViewById(listId);
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		return list;
	}

	static Object cell(ListView list, int row, String key) {
		// List rows are HashMaps keyed by column name, such as TrackKey or episodeNumber.
		return ((HashMap<?, ?>) list.getItemAtPosition(row)).get(key);
	}

	@Test
	public void signInAfterTermsLinksAndStoredListsMoveIntoParseWhenHomeOpensAgain() {
		// The three lists are stored on the device before any sign-in, so hasStoredPrefs is true
		// and these are the lists to move later.
		session().addFavoriteTrack("14");
		session().addRecentlyViewedTrack("27");
		session().addRecentlyViewedEpisode("593");
		Activity home = launch();
		signIn(home, true);
		assertEquals(home.getString(R.string.login_progress_success), ShadowToast.getTextOfLatestToast());
		assertTrue(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
		assertEquals("Local", session().facebookUser.firstName);
		// the merge reads the linked user's lists, which are Parse's; the stored ones wait for Home
		assertTrue(idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		assertTrue(session().getFavoriteTracks().isEmpty());
		assertTrue(session().hasStoredPrefs());

		// nothing moves while Parse can't list what it holds, and what it can't save stays stored
		for (String fails : new String[] { "\"where\"", "\"ACL\"" }) {
			parseFails = fails;
			failures.set(0);
			launch();
			assertTrue(idleUntil(() -> failures.get() >= 3));
			long failed = System.currentTimeMillis();
			idleUntil(() -> System.currentTimeMillis() > failed + 500);
			assertTrue(fails, session().hasStoredPrefs());
		}
		parseFails = null;
		launch();
		// With Parse answering, this Home launch creates one row per class and then clears the
		// stored lists.
		assertTrue(idleUntil(() -> parseRows("FavoriteTracks") == 1 && parseRows("RecentTracks") == 1 && parseRows("RecentEpisodes") == 1));
		assertFalse(session().hasStoredPrefs());
		// the next start reads them back from Parse (this start's own load races the migration)
		launch();
		assertTrue(idleUntil(() -> session().getRecentlyViewedEpisodes().equals(Arrays.asList("593"))
				&& session().getFavoriteTracks().equals(Arrays.asList("14"))));
	}

	@Test
	public void tapLogsOutAndSignInAgainWithMergeNoLoadsTheParseLists() {
		Activity home = launch();
		signIn(home, false);
		// The button label is the signed-in marker; waiting on it ensures the link finished before
		// a favourite is added.
		assertTrue(idleUntil(() -> "Sign out".equals(text(home, R.id.login_button))));
		session().addFavoriteTrack("14");
		// A linked user's favourite is written to Parse as one FavoriteTracks row.
		assertTrue(idleUntil(() -> parseRows("FavoriteTracks") == 1));

		// Tapping the button while signed in logs out: a toast, then the label change, the
		// unlinking, and a session with no user and empty lists.
		home.findViewById(R.id.login_button).performClick();
		assertEquals(home.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
		assertTrue(idleUntil(() -> "Sign in".equals(text(home, R.id.login_button))));
		assertFalse(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
		assertEquals(null, session().facebookUser);
		assertTrue(session().getFavoriteTracks().isEmpty());

		// Signing in again with the merge declined brings the favourite back from Parse alone,
		// with nothing stored on the device.
		signIn(home, false);
		assertTrue(idleUntil(() -> session().getFavoriteTracks().equals(Arrays.asList("14"))));
		assertFalse(session().hasStoredPrefs());
	}

	@Test
	public void linkedUsersRecentsAndFavouritesLiveInParse() {
		Activity home = launch();
		signIn(home, false);
		// the user looks on once the three lists have loaded (a later answer would replace the list)
		assertTrue(idleUntil(() -> classCalls.get() == 3));
		long loaded = System.currentTimeMillis();
		idleUntil(() -> System.currentTimeMillis() > loaded + 500);
		((GridView) home.findViewById(R.id.asot_buttons_container)).performItemClick(null, 0, 0);
		EpisodesScreen episodes = (EpisodesScreen) followTo(home);
		((ListView) episodes.findViewById(R.id.list_episodes)).performItemClick(null, 6, 6);
		Activity tracks = followTo(episodes);
		ListView trackList = (ListView) tracks.findViewById(R.id.episode_tracks);
		assertTrue(idleUntil(() -> trackList.getAdapter() != null && trackList.getCount() > 0));
		trackList.performItemClick(null, 0, 0);
		Activity track = followTo(tracks);
		shadowOf(track).clickMenuItem(R.id.fav_track);
		assertTrue(idleUntil(() -> parseRows("RecentEpisodes") == 1 && parseRows("RecentTracks") == 1 && parseRows("FavoriteTracks") == 1));
		// The favourite's key is read from the session, so the tab checks don't hard-code it.
		String pk = session().getFavoriteTracks().get(0);

		// Tab 4 lists the favourites and tab 3 the recents; in the recents list the episode sits
		// at row 1 and the track at row 3.
		ListView favs = tab(episodes, 4, R.id.list_fav_episodes);
		assertEquals(1, favs.getCount());
		assertEquals(pk, cell(favs, 0, "TrackKey"));
		ListView recent = tab(episodes, 3, R.id.list_recent_episodes);
		assertEquals("593", cell(recent, 1, "episodeNumber"));
		assertEquals(pk, cell(recent, 3, "TrackKey"));

		((GridView) home.findViewById(R.id.asot_buttons_container)).performItemClick(null, 6, 6);
		Activity profile = followTo(home);
		for (int id : new int[] { R.id.profile_num_recent_episodes, R.id.profile_num_recent_tracks, R.id.profile_num_favs })
			assertEquals("1", ((TextView) profile.findViewById(id)).getText().toString());

		// Tapping the favourite item again removes the track from the session at once, and the
		// Parse row goes after.
		shadowOf(track).clickMenuItem(R.id.fav_track);
		assertTrue(session().getFavoriteTracks().isEmpty());
		assertTrue(idleUntil(() -> parseRows("FavoriteTracks") == 0));
	}

	@Test
	public void profileShowsTheSignedInUsersNameAndPicture() {
		Activity home = launch();
		signIn(home, false);
		((GridView) home.findViewById(R.id.asot_buttons_container)).performItemClick(null, 6, 6);
		Activity profile = followTo(home);
		assertEquals("Local Listener", ((TextView) profile.findViewById(R.id.profile_user_name)).getText().toString());
		// the user passes through a bundle as a parcel
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", session().facebookUser);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(bundle);
		parcel.setDataPosition(0);
		// readBundle needs FacebookUser's class loader to rebuild the parcelable; the first name
		// surviving checks that writing and reading the parcel agree.
		assertEquals("Local", ((FacebookUser) parcel.readBundle(FacebookUser.class.getClassLoader()).getParcelable("user")).firstName);
		ImageView picture = (ImageView) profile.findViewById(R.id.profile_image);
		// The drawable becomes a BitmapDrawable only once the picture has loaded, hence the wait;
		// its width is then expected to be 16.
		assertTrue(idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
		assertEquals(16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void homeToastsWhenFacebookWillNotGiveTheProfile() {
		// With 2, Facebook answers the first sign-in request to the users path and stops from the
		// second on.
		facebookFailsFromSignIn = 2;
		Activity home = launch();
		home.findViewById(R.id.login_button).performClick();
		// Accepts the terms dialog that the tap opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> home.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
	}

	@Test
	public void aFailedSignInTakesDownTheProgressDialog() {
		ASOTScreen home = (ASOTScreen) launch();
		// The property is set before the tap, so Facebook fails for the whole sign-in. The wait
		// checks that the progress dialog was created and then dismissed, not left showing.
		System.setProperty("facebook.account", "stubs/data/no-such-account.properties");
		home.findViewById(R.id.login_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> home.loginProgressDialog != null && !home.loginProgressDialog.isShowing()));
		assertFalse(ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()));
	}
}
