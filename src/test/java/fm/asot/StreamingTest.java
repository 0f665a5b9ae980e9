/*
 * Plays episodes and sets through the music player service, and checks the remote, the
 * notification, seeking, the player pages and pausing for phone calls. Before each test, every
 * stream URL in the stub's stream table is registered with ShadowMediaPlayer as an hour long, so
 * the shadow player can prepare it. After each test, the player screen's static is cleared.
 * Navigation helpers walk from Home to a sets list or to an episode's play-all action and return
 * the screen reached, and the tests then poll the player that the application's service holds.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.cylalor.android.media.SoundCloudStream;
import com.cylalor.ui.ActionBar;

import fm.asot.screens.ASOTScreen;
import fm.asot.screens.Episode550SetsScreen;
import fm.asot.screens.EpisodePlayerScreen;
import fm.asot.service.MusicPlayerService;
import fm.asot.stubs.StubServers;

public class StreamingTest extends AppTest {

	/** As on a device, the player can play every stream the SoundCloud replacement redirects to (an hour long). */
	@Before
	public void installed() throws Exception {
		// Lines starting with # are skipped; the second tab-separated column is the URL,
		// registered as 3600000 ms long with no preparation delay.
		for (String line : Files.readAllLines(StubServers.DATA.toPath().resolve("soundcloud-streams.tsv")))
			if (!line.startsWith("#"))
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(line.split("\t")[1]), new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** The player screen registers itself in a static, which outlives a test in the sandbox. */
	@After
	public void forgetPlayerScreen() {
		ReflectionHelpers.setStaticField(EpisodePlayerScreen.class, "_screen", null);
	}

	/** Home -> Invasion (2) or ASOT 600 (4) -> the hub's sets button, with the sets listed. */
	private static Episode550SetsScreen openSets(int button, int setsButton) {
		Activity hub = fromHome(button);
		hub.findViewById(setsButton).performClick();
		Episode550SetsScreen sets = (Episode550SetsScreen) followTo(hub);
		ListView list = (ListView) sets.findViewById(R.id.episode_sets);
		// More than one child means rows past the first are laid out, so the child-index lookups
		// below can find them.
		assertTrue(idleUntil(() -> list.getChildCount() > 1));
		return sets;
	}

	private static String row(ListView list, int pos, int id) {
		// Reads a laid-out child by position, so it works only for rows currently on screen.
		return ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString();
	}

	/** Taps the play button of the set in the given list row. */
	private static void playSet(Episode550SetsScreen sets, int pos) {
		((ListView) sets.findViewById(R.id.episode_sets)).getChildAt(pos).findViewById(R.id.play_set_button).performClick();
	}

	private static SoundCloudStream player() {
		return ASOTApplication.getMusicPlayerService().getPlayer();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// idleUntil is called with a condition that is already true, so the click's follow-up work
		// is idled once before the caller checks.
		idleUntil(() -> true);
	}

	private static String statsOf(TextView stats) {
		assertTrue(idleUntil(() -> stats.getText().length() > 0));
		return stats.getText().toString();
	}

	/** Runs the main looper for a while, for things that should not happen. */
	private static void idleFor(long millis) {
		// The condition turns true only once the wall-clock time passes, so this always idles the
		// full span, for example 2000 ms.
		long end = System.currentTimeMillis() + millis;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** Home -> Episodes -> the episode's tracks -> play all. */
	private static EpisodePlayerScreen playAll(String episodeNumber) {
		Activity episodes = fromHome(0);
		ListView list = (ListView) episodes.findViewById(R.id.list_episodes);
		assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		// Clicks every row whose episode number matches; with no match, followTo below has no
		// screen to follow.
		for (int i = 0; i < list.getCount(); i++)
			if (episodeNumber.equals(((HashMap<?, ?>) list.getItemAtPosition(i)).get("episodeNumber")))
				list.performItemClick(null, i, i);
		Activity tracks = followTo(episodes);
		ActionBar bar = ((ASOTScreen) tracks).actionBar;
		// The play-all action is the last item in the action bar's actions view.
		bar.mActionsView.getChildAt(bar.mActionsView.getChildCount() - 1).findViewById(R.id.actionbar_item).performClick();
		return (EpisodePlayerScreen) followTo(tracks);
	}

	@Test
	public void playAllStreamsTheEpisodeAndTheRemoteDrivesIt() {
		EpisodePlayerScreen screen = playAll("598");
		assertTrue(idleUntil(() -> player().isPlaying()));
		MusicPlayerService svc = ASOTApplication.getMusicPlayerService();
		assertEquals("81000598", svc.getTrackID());
		TextView label = (TextView) screen.findViewById(R.id.music_player_label);
		assertTrue(idleUntil(() -> label.getText().toString().equals("Now playing")));
		assertEquals("Episode 598   31 Jan 2013", ((TextView) screen.findViewById(R.id.music_player_nowplaying_title)).getText().toString());
		Notification n = shadowOf(svc).getLastForegroundNotification();
		assertEquals("Episode 598   31 Jan 2013", shadowOf(n).getContentText().toString());
		// The same Notification object gains and loses the ongoing flag as play and pause switch,
		// which is why n is read only once.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		click(screen, R.id.music_player_pause);
		assertFalse(player().isPlaying());
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		click(screen, R.id.music_player_play);
		assertTrue(player().isPlaying());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// drag the seek bar to 10 minutes
		SeekBar seek = (SeekBar) screen.findViewById(R.id.player_seek_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		// Progress counts seconds: 600 is 10 minutes, so the position must reach 600000 ms.
		seek.setProgress(600);
		drag.onStopTrackingTouch(seek);
		assertTrue(idleUntil(() -> !player().isSeeking()));
		assertTrue(player().getPlayer().getCurrentPosition() >= 600000);

		// Stop clears the track ID, leaves the foreground and finishes the screen.
		click(screen, R.id.music_player_stop);
		assertFalse(player().isPlaying());
		assertNull(svc.getTrackID());
		assertTrue(shadowOf(svc).isForegroundStopped());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void closingASecondPlayerScreenLeavesTheFirstOneFollowingThePlayer() {
		EpisodePlayerScreen screen = playAll("598");
		assertTrue(idleUntil(() -> player().isPlaying()));
		Notification n = shadowOf(ASOTApplication.getMusicPlayerService()).getLastForegroundNotification();
		// The notification's content intent opens a second player screen, which is run from setup
		// through destroy.
		Intent fromNotification = shadowOf(n.contentIntent).getSavedIntent();
		Robolectric.buildActivity(EpisodePlayerScreen.class, fromNotification).setup().pause().stop().destroy();

		SeekBar seek = (SeekBar) screen.findViewById(R.id.player_seek_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(600);
		drag.onStopTrackingTouch(seek);
		// The first screen still shows the seek progress and hides it once seeking ends, so
		// destroying the second screen left the first one following the player.
		assertEquals(View.VISIBLE, screen.actionBar.getProgressBarVisibility());
		assertTrue(idleUntil(() -> screen.actionBar.getProgressBarVisibility() == View.GONE));
	}

	@Test
	public void aStreamThatCannotSeekAheadKeepsTheThumbWherePlaybackIs() {
		// Set 1's stream is replaced, and the URL the player is expected to open is registered as
		// an hour long.
		editDatabase("UPDATE ASOTSets SET streamURLs = ? WHERE pk = 1", ":12:k550set1");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www12.zippyshare.com/downloadMusic?key=k550set1"),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Episode550SetsScreen sets = openSets(2, R.id.sets_550_button);
		playSet(sets, 1);
		assertTrue(idleUntil(() -> player().isPlaying()));
		// Five seconds of looper time leave playback near the start, far short of 20 minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		// drag past the buffered part, to 20 minutes
		SeekBar seek = (SeekBar) sets.findViewById(R.id.player_seek_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(1200);
		// onProgressChanged is called by hand with fromUser true, as a touch would be. The screen
		// must toast its refusal and put the thumb back at the playback position in seconds.
		drag.onProgressChanged(seek, 1200, true);
		assertEquals("Sorry. Can't seek ahead in this stream.", ShadowToast.getTextOfLatestToast());
		// The max is the hour in seconds, 3600.
		assertEquals(3600, seek.getMax());
		assertEquals(player().getPlayer().getCurrentPosition() / 1000, seek.getProgress());
	}

	@Test
	public void playerPagesListTheTracksAndTheOtherStreamableEpisodes() {
		EpisodePlayerScreen screen = playAll("598");
		assertEquals("4 episodes you can stream", statsOf((TextView) screen.episodesPageView.findViewById(R.id.episode_streams_stats)));
		ListView episodes = (ListView) screen.episodesPageView.findViewById(R.id.streamable_episodes);
		((ViewPager) screen.getWindow().getDecorView().findViewById(R.id.episode_player_pages)).setCurrentItem(2);
		assertEquals(7, episodes.getCount()); // 4 episodes under 3 month headers
		int pos = 0;
		while (!"599".equals(((HashMap<?, ?>) episodes.getItemAtPosition(pos)).get("episodeNumber"))) pos++;
		episodes.performItemClick(null, pos, pos);
		// Tapping another episode switches the shared player to that episode's track ID.
		assertTrue(idleUntil(() -> player().isPlaying() && "81000599".equals(player().getTrackID())));
		assertEquals("Episode 599   7 Feb 2013", player().getTitle());
		// the tracks page, made anew as the pager returns to the remote, lists the playing episode's tracks
		ListView tracks = (ListView) screen.tracksPageView.findViewById(R.id.episode_tracks);
		assertTrue(idleUntil(() -> tracks.getAdapter() != null));
		assertEquals(3, tracks.getAdapter().getCount());
		assertEquals("599", ((HashMap<?, ?>) tracks.getAdapter().getItem(0)).get("episodeNumber"));
		assertEquals("3 tracks", ((TextView) screen.tracksPageView.findViewById(R.id.episode_tracks_stats)).getText().toString());
	}

	@Test
	public void aStreamErrorShowsPlaybackFailedAndEndsTheNotification() {
		EpisodePlayerScreen screen = playAll("593");
		assertTrue(idleUntil(() -> player().isPlaying()));
		// Reports MEDIA_ERROR_UNKNOWN (1) with the extra MEDIA_ERROR_IO (-1004), as a failed
		// stream would.
		shadowOf(player().getPlayer()).invokeErrorListener(1, -1004);
		TextView label = (TextView) screen.findViewById(R.id.music_player_label);
		assertTrue(idleUntil(() -> label.getText().toString().equals("Playback failed")));
		assertEquals("Oops. Can't stream the set.", ShadowToast.getTextOfLatestToast());
		assertNull(player().getTrackID());
		assertTrue(shadowOf(ASOTApplication.getMusicPlayerService()).isForegroundStopped());
	}

	@Test
	public void anUnknownStreamIdPlaysNothing() {
		// An ID no stream matches: the player takes the track ID but plays nothing and posts no
		// foreground notification within the 2 seconds idled.
		editDatabase("UPDATE ASOTSets SET streamURLs = ? WHERE pk = 1", "82999999");
		Episode550SetsScreen sets = openSets(2, R.id.sets_550_button);
		playSet(sets, 1);
		idleFor(2000);
		assertEquals("82999999", player().getTrackID());
		assertFalse(player().isPlaying());
		assertNull(shadowOf(ASOTApplication.getMusicPlayerService()).getLastForegroundNotification());
	}

	@Test
	public void episode550SetsPlayThroughTheServiceAndTheRemote() {
		Episode550SetsScreen sets = openSets(2, R.id.sets_550_button);
		// Five sets by four artists in five cities, with rows checked by their list position.
		assertEquals("5 sets by 4 artists in 5 cities", statsOf((TextView) sets.findViewById(R.id.episode_sets_stats)));
		ListView list = (ListView) sets.findViewById(R.id.episode_sets);
		assertEquals("Port Aldwyn, UK", row(list, 0, R.id.set_event_location));
		assertEquals("Aurel Vane", row(list, 1, R.id.set_artist_name));
		assertEquals("Veltmar, The Netherlands", row(list, 3, R.id.set_event_location));

		playSet(sets, 1);
		assertTrue(idleUntil(() -> player().isPlaying()));
		// Set 1 of this list plays under the track ID 82000001; the same title reaches both the
		// remote and the notification.
		assertEquals("82000001", ASOTApplication.getMusicPlayerService().getTrackID());
		assertEquals("Aurel Vane's set in Port Aldwyn, UK on 2012-02-25", ((TextView) sets.findViewById(R.id.music_player_nowplaying_title)).getText().toString());
		assertEquals("Aurel Vane's set in Port Aldwyn, UK on 2012-02-25",
				shadowOf(shadowOf(ASOTApplication.getMusicPlayerService()).getLastForegroundNotification()).getContentText().toString());
		click(sets, R.id.music_player_pause);
		assertFalse(player().isPlaying());
		click(sets, R.id.music_player_play);
		assertTrue(player().isPlaying());
		click(sets, R.id.music_player_stop);
		assertFalse(player().isPlaying());
		assertNull(ASOTApplication.getMusicPlayerService().getTrackID());
	}

	@Test
	public void destroyingTheMusicServiceReleasesItsPlayer() {
		playSet(openSets(2, R.id.sets_550_button), 1);
		assertTrue(idleUntil(() -> player().isPlaying()));
		MediaPlayer mp = player().getPlayer();
		// onDestroy is called directly; the shadow's END state shows the MediaPlayer was released.
		ASOTApplication.getMusicPlayerService().onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void episode600SetsCountTheirOwnSets() {
		// The ASOT 600 hub opens the same sets screen, but its stats count only its own three
		// sets.
		Episode550SetsScreen sets = openSets(4, R.id.sets_600_button);
		assertEquals("3 sets by 3 artists in 4 cities", statsOf((TextView) sets.findViewById(R.id.episode_sets_stats)));
		assertEquals("Selvar, Malaysia", row((ListView) sets.findViewById(R.id.episode_sets), 0, R.id.set_event_location));
	}

	@Test
	public void aSetTappedWithoutANetworkShowsTheNoNetworkDialog() {
		Episode550SetsScreen sets = openSets(2, R.id.sets_550_button);
		Context app = RuntimeEnvironment.getApplication();
		// Goes offline after the list has loaded, so only the play tap meets the missing network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		playSet(sets, 1);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No connection", shadowOf(dialog).getTitle().toString());
		// The dialog shows instead of playing, so no track ID is taken.
		assertNull(player().getTrackID());
	}

	@Test
	public void callsPauseAndResumeTheMusicService() {
		Episode550SetsScreen sets = openSets(4, R.id.sets_600_button);
		playSet(sets, 1);
		assertTrue(idleUntil(() -> player().isPlaying()));
		MusicPlayerService svc = ASOTApplication.getMusicPlayerService();
		TelephonyManager phone = (TelephonyManager) svc.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing and off-hook both pause playback, and idle resumes only a pause that a call
		// caused.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(player().isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player().isPlaying());
		// a pause of the user's own is not undone when a call ends
		click(sets, R.id.music_player_pause);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(player().isPlaying());
	}
}
