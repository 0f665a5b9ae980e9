/*
 * Lists an episode's live sets from the local SQLite database, grouped under city header rows, and
 * plays a tapped set's first stream URL through the app's music player service. onCreate runs the
 * setup steps in a fixed order: initListView fills `values` and creates `remote` afterwards, and
 * initCallbacks needs both, since it scans `values` for the playing track and hands a fresh
 * callback to the player. Each playback gets a TrackFetchCallback that sends player events to the
 * remote, the notification, the list and analytics, and clears the in-progress flag that blocks a
 * second tap. Subclasses swap the layout, query, episode numbers and names by overriding the
 * protected getters.
 */
package fm.asot.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseUser;
import com.cylalor.android.media.SoundCloudStream;
import com.cylalor.comm.CommManager;
import com.cylalor.sqlite.DatabaseUtils;

import fm.asot.ASOTApplication;
import fm.asot.R;
import fm.asot.list.SetsAdapter;
import fm.asot.sqlite.ASOTDb;
import fm.asot.ui.MusicPlayerRemote;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements RemoteControl so the MusicPlayerRemote can get this activity as its context, report
 * button clicks for analytics and resize the list.
 */
public class Episode550SetsScreen extends Episode550Screen implements MusicPlayerRemote.RemoteControl {

	/**
	 * Null until initPlayerControlsContainer runs, which onCreate does after the list loads and
	 * onResume repeats if it is still null; callback code reads it when player events arrive.
	 */
	MusicPlayerRemote remote;
	ListView setsList;
	/**
	 * Holds the list rows, header rows included, and is read by initCallbacks to find the playing
	 * set; it stays null if the query throws before the first assignment.
	 */
	ArrayList<HashMap<String, Object>> values = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getContentView());
		
		title = getResources().getString(getTitleStringResourceID());

		// Order matters: initCallbacks returns early unless both values and remote are set.
		initListView(getSetsListView());
		initPlayerControlsContainer();
		initCallbacks();
		initStats();
		initFocus();
	}

	/**
	 * Empty hook, called from onCreate and again from onResume when the remote already exists.
	 */
	void initFocus() {

	}

	protected void initPlayerControlsContainer() {

		remote = new MusicPlayerRemote(this);

		remote.playerNowPlayingTitle = getStyledTextView(R.id.music_player_nowplaying_title);
		remote.playerTimestamp = getStyledTextView(R.id.music_player_timestamp);
	}

	protected void initStats() {

		// The %s slots take the Integer returned by the overridable episode getters, so each
		// subclass counts its own episode; sets and artists only count rows with a non-empty
		// streamURLs.
		String distinctVenues = String.format("select count(distinct(city)) from ASOTEvents where episode = %s", getEpisodeNumber());
		String distinctSets = String.format("select count(pk) from ASOTSets where streamURLs != \"\" and episodeIndex = %s ", getEpisodeIndex());
		String distinctArtists = String.format("select count(A.pk) from ASOT550Artists as A where pk in (select artist550Index from ASOTSets as S where S.streamURLs != \"\" and S.episodeIndex = %s)",
				getEpisodeIndex());

		// Passed to getStats in this order (sets, artists, venues), together with the
		// asot_sets_stats string resource.
		String[] statsQueries = new String[] { distinctSets, distinctArtists, distinctVenues };

		getStats(statsQueries, getStatsView(), R.string.asot_sets_stats);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Re-registers the player callback for the current track, so player events keep reaching
		// this screen after the configuration change.
		Episode550SetsScreen.this.initCallbacks();
	}

	@Override
	protected boolean actionBarEnabled() {
		return true;
	}

	public void initListView(ListView lv) {

		// Stored before the query so notifyListUpdate can reach the list even when loading fails;
		// in that case the list has no adapter.
		setsList = lv;

		Cursor results = null;

		// Query rows are copied into maps, header rows are inserted, and the adapter gets the
		// service's player along with the row-click listener.
		try {

			// Get a handle on the dbase connection manager:
			ASOTDb db = ASOTDb.getInstance(this);

			// Now we can issue our query:
			results = db.query(getSetsQuery(), null);

			// Package up the results:
			values = DatabaseUtils.getResultsTable(results);

			// Add sticky header rows to the list data:
			values = initStickyHeaders(values, "city", "country");

			// Initialize the list adapter using the query data:
			SetsAdapter adapter = new SetsAdapter(this, values, getSetClick(), ASOTApplication.getMusicPlayerService().getPlayer());

			// Thwack it up on the UI:
			setsList.setAdapter(adapter);

			// Make sure the damn thing's invalidated:
			setsList.invalidate();
		}
		catch (Exception e) {
			e.printStackTrace();
			// values keeps whatever was assigned before the failure, so initCallbacks may still
			// scan it.
			Toast.makeText(this, "Sorry, ASOT live sets couldn't be loaded.", Toast.LENGTH_SHORT).show();
		}
		// Be sure to close the cursor, or you'll hit a SQLite exception:
		finally {
			// The rows were already copied into values, so the cursor is closed on both success
			// and failure.
			if (results != null) {
				results.close();
			}
		}
	}

	protected void initCallbacks() {

		// musicSvc may be null, for example before the remote is connected to the service; then no
		// callback is registered.
		if ((remote != null) && (remote.musicSvc != null)) {

			String trackID = remote.musicSvc.getTrackID();

			if ((values != null) && (values.size() > 0) && (trackID != null)) {

				int relevantIndex = -1;
				// Starts at -1 and is incremented before the test, so the first row is index 0.
				int index = -1;

				// Find the row whose stream matches the track that's playing:
				for (HashMap<String, Object> t : values) {

					index++;

					String _trackID = getTrackID(t);

					// Header rows have no streamURLs, so getTrackID returns null for them and they
					// never match; a match means the row's first URL contains the playing track
					// ID.
					if (_trackID != null && _trackID.contains(trackID)) {
						relevantIndex = index;
						break;
					}
				}

				if (relevantIndex != -1) {

					HashMap<String, Object> t = values.get(relevantIndex);

					String pk = (String) t.get("pk");
					String artist = (String) t.get("artistName");
					String location = (String) t.get("city") + ", " + (String) t.get("country");

					CharSequence title = getText(R.string.notification_musicservice_playing);
					final String note = String.format("%s's set at %s", artist, location);

					try {
						// Replaces the player's current callback with one bound to this screen;
						// any failure is only logged, so screen setup goes on.
						remote.musicSvc.getPlayer().updateCallback(initScreenCallback(Episode550SetsScreen.this, note, title, pk));
					} catch (Exception ex) {
						Crashlytics.logException(ex);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A remote that already exists resumes listening; otherwise one is created here.
		if (remote != null) {
			// Start listening for player state broadcast intents:
			remote.onResume();

			initFocus();
		}
		else {

			initPlayerControlsContainer();
		}
	}

	/**
	 * Returns the first comma-separated entry, e.g. "u1,u2" gives "u1"; null when the row has no
	 * streamURLs key, as header rows don't.
	 */
	protected String getTrackID(HashMap obj) {

		String trackID = (String) obj.get("streamURLs");

		if (trackID != null) {

			trackID = trackID.split(",")[0];

		}

		return trackID;
	}

	protected View.OnClickListener getSetClick() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The clicked view's tag is expected to hold the row map; the cast is unchecked.
				HashMap<String, Object> t = (HashMap<String, Object>) v.getTag();

				if (t != null) {

					String track = getTrackID(t);

					if (track == null) {

						Log.d("LiveSetClicked", "No Stream URL!");
					}

					else {

						// The in-progress flag is set below before playTrack and cleared by the
						// callback's seekComplete, playing or error, so taps in between are
						// ignored.
						if (!isInProgress()) {

							Episode550SetsScreen thisScreen = Episode550SetsScreen.this;

							String pk = (String) t.get("pk");
							String artist = (String) t.get("artistName");

							// Without a network the play is not attempted; the user gets a dialog
							// instead.
							if (CommManager.getInstance(thisScreen).isNetworkAvailable()) {

								String location = (String) t.get("city") + ", " + (String) t.get("country");
								String date = (String) t.get("date");

								CharSequence title = getText(R.string.notification_musicservice_playing);
								final String note = String.format("%s's set in %s on %s", artist, location, date);

								thisScreen.setInProgress(true);

								thisScreen.trackEvent("Live Sets", "List Item Click Play", pk + ", " + artist, -1);

								ASOTApplication.playTrack(track, initScreenCallback(thisScreen, note, title, pk));
							}
							// We got no network:
							else {

								thisScreen.trackEvent("Live Sets", "No Network", pk, -1);

								noNetworkMessage(thisScreen);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Static so other activities can reuse it; posting to the UI thread lets it be called from any
	 * thread, and the empty OK handler only lets the button dismiss the dialog.
	 */
	public static void noNetworkMessage(final Activity activity) {

		activity.runOnUiThread(new Runnable() {
			public void run() {

				AlertDialog noNetworkMsg = new AlertDialog.Builder(activity).create();

				noNetworkMsg.setIcon(R.drawable.icon);
				noNetworkMsg.setTitle(activity.getString(R.string.comm_no_network_title));
				noNetworkMsg.setMessage(activity.getString(R.string.comm_no_network_message));
				noNetworkMsg.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				noNetworkMsg.show();
			}
		});
	}

	/**
	 * Used as the notification's target class; subclasses override it so the notification opens
	 * their own screen.
	 */
	protected Class getThisClass() {
		return Episode550SetsScreen.class;
	}

	/**
	 * The parameters are captured by the returned callback, so each playback keeps its own note,
	 * title and pk for notifications and analytics.
	 */
	protected SoundCloudStream.TrackFetchCallback initScreenCallback(final Episode550SetsScreen thisScreen, final String note, final CharSequence title, final String pk) {

		return new SoundCloudStream.TrackFetchCallback() {
			public String getTitle() {
				return note;
			}

			public void seekComplete() {

				thisScreen.runOnUiThread(new Runnable() {
					public void run() {

						thisScreen.setInProgress(false);

						remote.onSeekComplete();
					}
				});
			}

			public void playing(MediaPlayer mp) {

				// Posts the playing notification with this screen's class, clears the busy flag,
				// updates the remote and list, then counts the play on the current user and saves
				// in the background.
				ASOTApplication.getMusicPlayerService().createNotification(title, note, getThisClass(), true);

				thisScreen.setInProgress(false);

				remote.onPlayerPlaying(mp);

				notifyListUpdate();

				thisScreen.trackEvent("Live Sets", "Play Success", pk, -1);

				ParseUser.getCurrentUser().increment("LiveSetPlays");
				ParseUser.getCurrentUser().saveInBackground();
			}

			// Clears the busy flag at once so the user can retry, then shows a toast on the UI
			// thread and logs what and extra with the pk.
			public void error(int what, int extra) {

				thisScreen.setInProgress(false);

				thisScreen.runOnUiThread(new Runnable() {
					public void run() {

						Toast.makeText(thisScreen, Episode550SetsScreen.this.getString(R.string.sets_cant_find), 1500).show();
					}
				});

				thisScreen.trackEvent("Live Sets", "Play Error", pk + ":" + what + ":" + extra, -1);
			}

			public void buffering(int percent) {

				// Scales the buffer percentage to the seek bar's range, e.g. 40 percent with a max
				// of 1000 gives secondary progress 400.
				final int progress = (int) ((double) percent * remote.playerSeekBar.getMax() / 100.0);

				thisScreen.runOnUiThread(new Runnable() {
					public void run() {

						if (remote.playerSeekBar != null) {
							remote.playerSeekBar.setSecondaryProgress(progress);
						}
					}
				});
			}

			public void onCompletion() {

				if (remote != null) {
					remote.onPlayerCompletion();
				}

				notifyListUpdate();

				thisScreen.trackEvent("Live Sets", "Play Complete", pk, -1);
			}
		};
	}

	/**
	 * Redraws the rows so the adapter, which holds the player, can show the current playback
	 * state.
	 */
	protected void notifyListUpdate() {

		SetsAdapter adapter = (SetsAdapter) setsList.getAdapter();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (remote != null) {
			remote.onDestroy();
		}
	}

	// Shared by Episode 600 through inheritance.

	protected ArrayList<HashMap<String, Object>> initStickyHeaders(ArrayList<HashMap<String, Object>> values, String stickyColumn, String columnDisplayConcat) {

		// Adds a header row before each run of consecutive rows that share stickyColumn, so the
		// query's ORDER BY controls grouping; cities A, A, B, A give header A, A, A, header B, B,
		// header A, A. Each header takes venue and date from the first row of its run.
		ArrayList<HashMap<String, Object>> retValues = new ArrayList<HashMap<String, Object>>();

		String section = "";

		for (HashMap<String, Object> val : values) {

			String stickyVal = (String) val.get(stickyColumn);

			if (!section.equals(stickyVal)) {

				HashMap<String, Object> headerRow = new HashMap<String, Object>();

				headerRow.put("_STICKY_HEADER", stickyVal);
				headerRow.put("_STICKY_HEADER_DISPLAY", stickyVal + ", " + val.get(columnDisplayConcat));

				headerRow.put("venue", val.get("venue"));
				headerRow.put("date", val.get("date"));

				retValues.add(headerRow);

				section = stickyVal;
			}

			retValues.add(val);
		}

		return retValues;
	}

	@Override
	protected String getScreenName() {
		return "Episode_550_LiveSets";
	}

	@Override
	public Activity getRemoteContext() {
		return this;
	}

	@Override
	public void onRemoteClickPlay() {
		trackEvent("Live Sets", "Player Buttons", "Play Button", -1);
	}

	@Override
	public void onRemoteClickPause() {
		trackEvent("Live Sets", "Player Buttons", "Pause Button", -1);
	}

	@Override
	public void onRemoteClickStop() {
		notifyListUpdate();
		trackEvent("Live Sets", "Player Buttons", "Stop Button", -1);
	}

	@Override
	public void onRemoteSeekProgressChanged() {
		// A seek drag marks the screen busy, which blocks list taps until seekComplete clears the
		// flag.
		setInProgress(true);
	}

	@Override
	public void remoteUpdateContentView(ViewGroup.LayoutParams mlp) {

		if (setsList != null) {
			// Only applied once the list exists; calls that come earlier are dropped.
			setsList.setLayoutParams(mlp);
		}
	}

	// ==================================================================================================================
	//
	// GETTERS & SETTERS
	//
	// ==================================================================================================================

	protected int getTitleStringResourceID() {
		return R.string.asot_550_sets_title;
	}

	protected int getContentView() {
		return R.layout.episode_550_sets;
	}

	protected ListView getSetsListView() {
		return (ListView)findViewById(R.id.episode_sets);
	}

	protected String getSetsQuery() {
		// Joins sets to artists and events for one episode; ordering by event pk keeps each
		// event's rows adjacent for initStickyHeaders. The episode filters repeat the values of
		// getEpisodeIndex and getEpisodeNumber, so they must be changed together.
		return "SELECT S.pk, S.time, S.streamURLs, A.artistName, A.state, A.beatportURL, E.city, E.country, E.date, E.venue FROM ASOTSets as S, ASOT550Artists as A, ASOTEvents as E WHERE S.eventIndex = E.pk AND S.artist550Index = A.pk AND S.episodeIndex = 1044 AND E.episode = 550 ORDER BY E.pk ASC";
	}
	
	protected Integer getEpisodeIndex()
	{
		return 1044;
	}

	protected Integer getEpisodeNumber()
	{
		return 550;
	}
	
	protected TextView getStatsView() {
		// Target of the stats text built from the three count queries.
		return getStyledTextView(R.id.episode_sets_stats);
	}
}
