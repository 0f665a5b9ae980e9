/*
 * An activity that shows one track's details from the local SQLite database, plays a matching
 * YouTube video for it, and can step through a list of tracks passed in the intent. onCreate reads
 * the "tracksList" and "trackPk" extras, builds a PlaylistManager when a list is present, and
 * renders the track through setupTrack before initYouTubeVideo creates the video view. The video
 * view's listener callbacks fill in rating, thumbnail and duration, pause the music service, and
 * auto-advance to the next track on completion or error. The prev/next buttons, those callbacks
 * and reinit all share the `track` field and the playlist manager's position, which setupTrack
 * moves through playTrack. The action bar exists only after onPostCreate, so earlier title and
 * progress requests are parked in `title` and `shouldShowInProgress`; onPause saves the playback
 * position, which onResume and regained window focus use to seek and restart.
 */
package fm.asot.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cylalor.android.media.PlaylistManager;
import com.cylalor.android.media.YouTubeVideoView;
import com.cylalor.android.media.model.Track;
import com.cylalor.android.media.service.IVideoViewListener;
import com.cylalor.apis.YouTubeSearch;
import com.cylalor.comm.CommManager;
import com.cylalor.logging.EasyTrackerWrapper;
import com.cylalor.screens.BaseScreen;
import com.cylalor.sqlite.DatabaseUtils;
import com.cylalor.ui.ActionBar;
import com.cylalor.utilities.BitmapUtils;
import com.cylalor.utilities.DisplayUtils;
import com.cylalor.utilities.FontUtils;

import fm.asot.ASOTApplication;
import fm.asot.Constants;
import fm.asot.R;
import fm.asot.service.MusicPlayerService;
import fm.asot.sqlite.ASOTDb;
import fm.asot.utils.ASOTSessionVars;
import fm.asot.utils.TrackUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpisodeTrackScreen extends YouTubeBaseActivity implements Constants {

	/**
	 * Track on screen; each navigation replaces it with setupTrack's result, which is the copy
	 * rebuilt from the database row rather than the object passed in.
	 */
	protected Track track = null;
	protected YouTubeVideoView videoView = null;
	/**
	 * Playback position saved by saveVideoFrame from getCurrentPosition; -1 means none, which
	 * resumeVideo skips and onSearchPostExecute treats as starting from the beginning.
	 */
	public int lastVideoFrame = -1;

	/**
	 * Follows window focus; resumeVideo restarts only when this is true and wasPlaying recorded a
	 * playing video at the last pause.
	 */
	boolean isActivityVisible = true;
	boolean wasPlaying = false;

	protected Button nextButton;
	protected Button prevButton;
	/**
	 * Stays null when the intent carries no track list, and setupTrack, updatePlaylistBar and
	 * onComplete all branch on that to hide the playlist bar or skip auto-advance.
	 */
	protected PlaylistManager playlistManager;
	
	protected Toast toast;
	
	/**
	 * Cached orientation, refreshed in onCreate and onConfigurationChanged and read by
	 * updatePlaylistBar and trackOrientation.
	 */
	protected int orientation;
	
	public ASOTSessionVars sessionVars;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Set before any track setup, because registerRecentView and trackEvent during onCreate
		// use them.
		sessionVars = ASOTApplication.sessionVars;
		gaLogger = ((ASOTApplication)getApplicationContext()).gaLogger;

		setContentView(R.layout.episode_track);

		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		orientation = getResources().getConfiguration().orientation;
		
		// On first creation track is still null, so this branch loads the requested track.
		if (track == null) {
			List<Track> tracks = getIntent().getExtras().getParcelableArrayList("tracksList");
			// With a list, the manager is positioned on trackPk before setupTrack, so next and
			// previous refer to that track's neighbours.
			if (playlistManager == null && tracks != null) {
				playlistManager = new PlaylistManager(tracks);

				Integer trackPk = getIntent().getExtras().getInt("trackPk");
				registerRecentView(Integer.toString(trackPk));
				
				
				playlistManager.playTrack(trackPk);
				track = setupTrack(playlistManager.getCurrentTrack());
			}
			else {
				// Without a list, only the primary key from the extras is known; Bundle.getInt
				// returns 0 when the key is missing.
				Integer trackPk = getIntent().getExtras().getInt("trackPk");
				registerRecentView(Integer.toString(trackPk));
				
				// Only pk is set; setupTrack fills the rest from its database query.
				Track dummyTrack = new Track();
				dummyTrack.setPk(trackPk);
				track = setupTrack(dummyTrack);
			}
			
			// false means a null track makes this return without creating a view.
			initYouTubeVideo(false);
		}
		
		// Applies orientation-based visibility after setupTrack may have changed the bar.
		updatePlaylistBar();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// getScreenName reads track.pk, so onCreate must have set track by now.
		trackView(getScreenName());
		trackOrientation();
	}
	
	protected void registerRecentView(String track) {
		sessionVars.addRecentlyViewedTrack(track);
	}
	
	protected void resetLastVideoFrame() {
		lastVideoFrame = -1;
	}
	
	/**
	 * Wires the prev/next listeners once, guarded by the null checks, and on every call refreshes
	 * both buttons' visibility from whether a neighbour exists.
	 */
	protected void initPlaylistBar() {
		final LinearLayout layout = (LinearLayout)findViewById(R.id.playlist_bar);
		final EpisodeTrackScreen screen = this;
		
		sessionVars.playlistEnabled();
		
			if (prevButton == null) {
				prevButton = (Button)findViewById(R.id.playlist_bar_prev);
				prevButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// setupTrack calls playTrack on this track's pk, which moves the manager
						// so the next press steps from here.
						Track prevTrack = playlistManager.getPrevTrack();
						if (prevTrack != null) {
							screen.track = screen.setupTrack(prevTrack);
							screen.trackEvent("Playlist", "NextPrev", "Previous");
							
							// Cleared so the new video starts at the beginning instead of seeking
							// to the old video's saved position in onSearchPostExecute.
							resetLastVideoFrame();
							
							reinit(prevTrack);
						}
					}
				});
			}
			
			if (nextButton == null) {
				nextButton = (Button)findViewById(R.id.playlist_bar_next);
				nextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Track nextTrack = playlistManager.getNextTrack();
						if (nextTrack != null) {
							screen.track = screen.setupTrack(nextTrack);
							screen.trackEvent("Playlist", "NextPrev", "Next");
							
							resetLastVideoFrame();
							
							reinit(nextTrack);
						}
					}
				});
			}
			
			// INVISIBLE rather than GONE keeps the button's space, so the other button does not
			// shift in the bar.
			if (playlistManager.getNextTrack() != null) {
				nextButton.setVisibility(View.VISIBLE);
			}
			else {
				nextButton.setVisibility(View.INVISIBLE);
			}

			if (playlistManager.getPrevTrack() != null) {
				prevButton.setVisibility(View.VISIBLE);
			}
			else {
				prevButton.setVisibility(View.INVISIBLE);
			}
	}

	/**
	 * Points the existing video view at another track and resets the visible state: heart icon,
	 * and hidden thumbnail and duration until onPrepared shows the new ones, plus the title.
	 */
	protected void reinit(Track nextTrack) {
		if (videoView != null) {
			videoView.reinit(nextTrack);
		}
		
		// Requires actionBar from onPostCreate; the favorite action was added at child index
		// kActionBarFavIndex, so that slot holds its view.
		final View favView = actionBar.mActionsView.getChildAt(kActionBarFavIndex);
		if (favView != null) {
			if (TrackUtils.getInstance().isTrackFavorited(nextTrack, sessionVars)) {
				((ImageButton)favView.findViewById(R.id.actionbar_item)).setImageResource(R.drawable.heart_active);
			}
			else {
				((ImageButton)favView.findViewById(R.id.actionbar_item)).setImageResource(R.drawable.heart);
			}
		}
		
		ImageView thumbnailView = (ImageView)findViewById(R.id.video_thumbnail);
		if (thumbnailView != null) {
			thumbnailView.setVisibility(View.INVISIBLE);
		}
		
		TextView duration = (TextView)findViewById(R.id.episode_track_duration);
		if (duration != null) {
			duration.setVisibility(View.INVISIBLE);
		}
		
		setScreenTitle(nextTrack);
	}

	/**
	 * Action bar is enabled only in portrait.
	 */
	protected boolean actionBarEnabled() { return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.episode_track_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Refreshes the favorite item's title and icon each time the menu opens, since the action bar
	 * button can change the state in between.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		MenuItem favMenuItem = menu.findItem(R.id.fav_track);
		if (favMenuItem != null) {
			String title = "Favorite";
			if (TrackUtils.getInstance().isTrackFavorited(track, sessionVars)) {
				title = "Unfavorite";
				Drawable unhearted = getResources().getDrawable(R.drawable.unhearted);
				favMenuItem.setIcon(unhearted);
			}
			else {
				Drawable hearted = getResources().getDrawable(R.drawable.hearted);
				favMenuItem.setIcon(hearted);
			}
			
			favMenuItem.setTitle(title);
		}
		
		
		return super.onMenuOpened(featureId, menu);
		}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.amazon_search:
			// Builds a "track - artist" query for an explicit search intent to an external MP3
			// store app; if no activity resolves, it opens a market search for that app instead.
			String track_name = track.track;
			String track_artist = track.artist;

			String track_query = track_name + " - " + track_artist;

			Intent amp = new Intent();
			amp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			amp.setClassName("com.amazon.mp3", "com.amazon.mp3.activity.IntentProxyActivity");
			amp.setAction("com.amazon.mp3.action.EXTERNAL_EVENT");
			amp.putExtra("com.amazon.mp3.extra.EXTERNAL_EVENT_TYPE", 
					"com.amazon.mp3.type.SEARCH");
			amp.putExtra("com.amazon.mp3.extra.SEARCH_TYPE", 0);
			amp.putExtra("com.amazon.mp3.extra.SEARCH_STRING", 
					track_query);


			PackageManager packageManager = getPackageManager();

			// resolveActivityInfo returns null when no installed activity matches the explicit
			// class name.
			if (amp.resolveActivityInfo(packageManager, 0) != null) {
				// The Amazon MP3 app is installed
				trackEvent("Track", "Mp3Search", Integer.toString(track.pk));
				startActivity(amp);
				handled = true;
			}
			else {
				String goto_market_url = "market://search?q=pname:com.amazon.mp3";

				Uri uri = Uri.parse(goto_market_url);		
				Intent goto_market = new Intent(Intent.ACTION_VIEW, uri);

				trackEvent("Track", "Mp3Search", "Needs_AmazonMP3_App");

				startActivity(goto_market);
				handled = true;
			}
			break;
		case R.id.fav_track:
			// Toggles the favorite, then re-reads the state to set the action bar heart so both
			// controls agree.
			TrackUtils tracker = TrackUtils.getInstance();

			if (tracker.isTrackFavorited(track, sessionVars)) {
				tracker.unfav_track(track, sessionVars, this);
				trackEvent("Track", "Unfavorite", Integer.toString(track.pk));
			}
			else {
				tracker.fav_track(track, sessionVars, this);
				trackEvent("Track", "Favorite", Integer.toString(track.pk));
			}
			
			final View favView = actionBar.mActionsView.getChildAt(kActionBarFavIndex);
			if (favView != null) {
				((ImageButton)favView.findViewById(R.id.actionbar_item)).setImageResource(
                    TrackUtils.getInstance().isTrackFavorited(track, sessionVars) ? 
                        R.drawable.hearted : R.drawable.unhearted);
			}
			
			handled = true;
			break;
		case R.id.share_track:
			share_track();
			handled = true;
			break;
		case R.id.preferences_screen:
			Intent preferencesScreenIntent = new Intent(getBaseContext(), PreferencesScreen.class);
			startActivity(preferencesScreenIntent);
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Example: track "Song ", artist "DJ", episode "Ep. 500", sort 3 gives text " #NP Song by DJ
	 * #ASOT Ep. 500" and subject "#ASOT Episode Ep. 500 Track 3". The YouTube link goes in before
	 * the episode tag when a search id exists.
	 */
	protected void share_track() {
		if (track != null) {
			String shareText = " #NP " + track.track.trim() + " by " + track.artist.trim();
			
			// videoView must be non-null here, as it is once initYouTubeVideo has run.
			if (videoView.youtubeTask != null) {
				YouTubeSearch search = videoView.youtubeTask.search;
				if (search != null && search.id != null) {
					// The video link is added only once a search result with a video exists.
					shareText += "  http://www.youtube.com/watch?v=" + search.id;
				}
			}
			
			shareText += "  #ASOT " + track.episode;

			String subject = "#ASOT Episode " + track.episode + " Track " + track.sort;

			Intent share = TrackUtils.getInstance().shareTrack(track, subject, shareText, "text/plain");

			trackEvent("Track", "Share", Integer.toString(track.pk));

			// Records the scheme of the intent TrackUtils built as the label.
			trackEvent("Track", "ShareApp", share.getScheme());
			
			startActivity(share);
		}
	}

	public ActionBar actionBar;
	int kActionBarFavIndex = 0;
	/**
	 * Called from onPostCreate after the layout exists; the favorite action it adds is the one
	 * reinit and the options menu later find at kActionBarFavIndex.
	 */
	protected void initActionBar() {


		actionBar = (ActionBar)findViewById(R.id.screen_actionbar);

		if (actionBar != null) {

			actionBar.setHomeLogo(R.drawable.icon);
			actionBar.setVisibility(View.VISIBLE);

			Typeface tf = FontUtils.getFont(getAssets(), "fonts/TitilliumWeb_SemiBold.ttf");
			actionBar.mTitleView.setTypeface(tf);


			// title holds what setScreenTitle stored while actionBar was still null during
			// onCreate.
			actionBar.setTitle(title);
			
			// Favorite toggle action
			actionBar.addAction(new ActionBar.Action() {

				@Override
				public void performAction(View view) {
					// Toggles the favorite state and sets the icon of the tapped view directly.
					TrackUtils tracker = TrackUtils.getInstance();

					if (tracker.isTrackFavorited(track, sessionVars)) {
						tracker.unfav_track(track, sessionVars, EpisodeTrackScreen.this);
						trackEvent("Track", "Unfavorite", Integer.toString(track.pk));
						((ImageButton)view.findViewById(R.id.actionbar_item)).setImageResource(R.drawable.unhearted);
					}
					else {
						tracker.fav_track(track, sessionVars, EpisodeTrackScreen.this);
						trackEvent("Track", "Favorite", Integer.toString(track.pk));
						((ImageButton)view.findViewById(R.id.actionbar_item)).setImageResource(R.drawable.hearted);
					}
				}

				@Override
				public int getDrawable() {
					// Supplies the initial heart icon from the current favorite state.
					return TrackUtils.getInstance().isTrackFavorited(track, sessionVars) ? R.drawable.hearted : R.drawable.unhearted;
				}

			}, kActionBarFavIndex);
		}
	}

	/**
	 * Title parked by setScreenTitle until initActionBar applies it.
	 */
	String title = "";
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after onCreate, so calls made during onCreate that needed the action
		// bar were deferred until here.
		initActionBar();
		
		// Restore the progress state requested before the action bar existed
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Applies any progress state requested while actionBar was null.
				setInProgress(shouldShowInProgress);
				
			}
		});
	}

	public boolean shouldShowInProgress = false;
	/**
	 * Safe to call off the UI thread because the change is posted there; before the action bar
	 * exists, only the flag is recorded for onPostCreate.
	 */
	public void setInProgress(final boolean enabled) {
		if (actionBar != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					actionBar.setProgressBarVisibility(enabled ? View.VISIBLE : View.GONE);

				}
			});
		}
		else {
			shouldShowInProgress = enabled;
		}
	}

	/**
	 * Needs track to be non-null.
	 */
	protected String getScreenName() { return "Episode_Track_" + track.pk; }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Regaining focus, for example after a dialog closes, also triggers a resume alongside
		// onResume.
		this.isActivityVisible = hasFocus;
		if (this.isActivityVisible) {
			this.resumeVideo();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	public FrameLayout rootLayout;
	@Override
	protected void onResume() {
		super.onResume();

		rootLayout = (FrameLayout)findViewById(R.id.root_layout);
		if (rootLayout != null) {
			// getBackground is a hook that subclasses can override.
			rootLayout.setBackgroundResource(getBackground());
		}
		resumeVideo();
	}

	/**
	 * Restarts only when a position was saved, the video was playing at pause, it is not playing
	 * now, and the window has focus; the isPlaying check stops a second seek and start when
	 * onResume and focus both fire.
	 */
	protected void resumeVideo() {
		if (lastVideoFrame > -1 && videoView != null) {
			if (wasPlaying && !videoView.isPlaying() && isActivityVisible) {
				videoView.seekTo(lastVideoFrame);
				videoView.start();
			}
		}
	}

	@Override
	protected void onDestroy() {

		try {

			// Failures while stopping are logged to Crashlytics so the rest of teardown still
			// runs.
			if (videoView != null
					&& videoView.isPlaying()) {

				videoView.stopPlayback();		
			}
		}
		catch (Exception e) {
			Crashlytics.logException(e);
		}
		// Cleared so later resumeVideo or saveVideoFrame calls skip the released view.
		videoView = null;

		if (toast != null) toast.cancel();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		saveVideoFrame();
	}

	/**
	 * Saves the position only when the duration is known and the position is before the end; e.g.
	 * duration 240000 with position 240000 keeps the old value. wasPlaying is updated even when
	 * the duration is 0.
	 */
	void saveVideoFrame() {
		try {
			if (videoView != null) {
				int duration = videoView.getDuration();
				if (duration > 0) {
					int currentSpot = videoView.getCurrentPosition();
					if (currentSpot < duration) {
						lastVideoFrame = currentSpot;
					}
				}
				wasPlaying = videoView.isPlaying();
			}
		}
		catch (Exception e) {
			trackError("Episode Track Pause Save Video Frame", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// When this callback runs the activity is not recreated, so initYouTubeVideo(true) keeps
		// an existing view and only builds one if videoView is null.
		super.onConfigurationChanged(newConfig);
		
		orientation = getResources().getConfiguration().orientation;
		
		updatePlaylistBar();
		initYouTubeVideo(true);
		
		trackOrientation();
	}
	
	/** Hide the playlist bar in landscape **/
	protected void updatePlaylistBar() {
		// In portrait the bar is GONE without a playlist, VISIBLE with more than one track and
		// INVISIBLE with one.
		LinearLayout playlistBar = (LinearLayout)findViewById(R.id.playlist_bar);
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playlistBar.setVisibility(LinearLayout.GONE);
		}
		else {
			// As setupTrack leaves it: gone without a playlist, hidden with nothing to step to.
			playlistBar.setVisibility(playlistManager == null ? LinearLayout.GONE
					: playlistManager.getTracks().size() > 1 ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
		}
	}
	
	protected void trackOrientation() {
		// Sends the current orientation to analytics on start and on every configuration change.
		boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
		trackEvent("Video", "Orientation", isLandscape ? "Landscape" : "Portrait");
	}

	/**
	 * Creates the video view when none exists; with a view already present, a normal call points
	 * it at the current track, while a configuration change leaves it alone. A normal call with a
	 * null track does nothing.
	 */
	protected void initYouTubeVideo(boolean configChange) {
		if (!configChange && track == null) {
			return;
		}
		
		if (configChange || videoView == null) {

			if (videoView == null) {
				final EpisodeTrackScreen screen = this;
				final YouTubePlayerView view = (YouTubePlayerView)findViewById(R.id.youtube_view);
				
				if (toast != null) {
					toast.cancel();
				}
				
				// Loading toast replaces any earlier one so messages do not stack.
				toast = Toast.makeText(this, 
						getString(R.string.episode_track_loading_youtube_video), Toast.LENGTH_LONG);
				toast.show();
				
				// The listener callbacks below drive the screen after the asynchronous search and
				// player setup.
				videoView = new YouTubeVideoView(this, track, sessionVars.prefersHiQuality(), new IVideoViewListener() {

					@Override
					public void onPrepared(Track track, YouTubeVideoView videoView) {
							
						// Video is ready, so the progress indicator set by auto-advance is
						// cleared.
						screen.setInProgress(false);
						
						if (videoView.youtubeTask != null
								&& videoView.youtubeTask.search != null) {
							
							trackEvent("Track", "YouTube", 
									Integer.toString(track.pk) + "_" + videoView.youtubeTask.search.id);
						}
						
						// Stop music playing
						MusicPlayerService mps = ASOTApplication.getMusicPlayerService();

						// Pauses background music so it does not play over the video; the music
						// service must exist.
						if (mps.getPlayer().isPlaying()) {
							mps.pause();
						}

						YouTubeSearch search = videoView.getTask().search;

						if (search != null) {
							// The rating bar is shown read-only.
							RatingBar rating = (RatingBar)findViewById(R.id.video_rating);
							// The bar is set only for a video with a rating
							if (rating != null && search.rating != null) {
								rating.setRating(search.rating);
								rating.setVisibility(View.VISIBLE);
								rating.setEnabled(false);
							}
							
							RelativeLayout detailContainer = (RelativeLayout)findViewById(R.id.video_thumbnail_container);
							if (detailContainer != null) {
								detailContainer.setVisibility(View.VISIBLE);
							}
							
							
							ImageView thumbnail = (ImageView)findViewById(R.id.video_thumbnail);
							if (thumbnail != null) {
								BitmapUtils.getBitmap(search.thumbnail, thumbnail);
							}

							
							TextView duration = (TextView)findViewById(R.id.episode_track_duration);
							if (videoView.getTask() != null && videoView.getTask().search != null) {
								// DisplayUtils.duration formats the search result's duration for
								// display; the duration view must exist in the layout.
								String _duration = DisplayUtils.duration(search.duration);

								duration.setText(_duration);
								duration.setVisibility(View.VISIBLE);
							}
							else {
								duration.setVisibility(View.GONE);
							}
						}
					}
					
					

					@Override
					public void onError(Track track, YouTubeVideoView videoView) {
						
						// Clears progress and reuses onComplete, so a failing video also advances
						// the playlist.
						screen.setInProgress(false);
						
						onComplete(track, videoView);
					}

					@Override
					public void onComplete(Track track, YouTubeVideoView videoView) {
						if (screen != null && screen.playlistManager != null) {
							Track nextTrack = screen.playlistManager.getNextTrack();

							// Auto-advance also depends on the playlistEnabled session setting;
							// the manual buttons do not check it.
							if (nextTrack != null && sessionVars.playlistEnabled()) {

								screen.track = screen.setupTrack(nextTrack);
								
								screen.lastVideoFrame = -1;
								screen.trackEvent("Playlist", "NextPrev", "AutoNext");
								// Progress stays visible until the next video's onPrepared or
								// onError hides it.
								screen.setInProgress(true);

								resetLastVideoFrame();
								
								reinit(nextTrack);
							}
						}
					}

					@Override
					public void onSearchPostExecute(String result, YouTubeVideoView videoView) {
						
						try {
							
							if (result != null) {
								videoView.loadPlayerWithVideo(result);	
								
								// Resumes at the saved position, which navigation resets to -1 so
								// new tracks start at zero.
								int lastSpot = screen.lastVideoFrame;
								if (lastSpot != -1) {
									videoView.seekTo(lastSpot);
								}																	
							}
							else {
								
								screen.setInProgress(false);
								
								// Network availability decides which message and analytics label
								// explain the empty result.
								boolean hasNetwork = CommManager.getInstance(screen).isNetworkAvailable();
								
								String message = "";
								String trackMessage = "";
								if (hasNetwork) {
									message = getString(R.string.episode_track_none_found);
									trackMessage = "NoVideoFound";
								}
								else {
									message = "Couldn't connect to the internet.";
									trackMessage = "NoNetwork";
								}
								
								if (toast != null) {
									toast.cancel();
								}
								
								toast = Toast.makeText(screen, message, Toast.LENGTH_LONG);
								toast.show();
								
								trackEvent("Track", "YouTube", 
											Integer.toString(track.pk) + "_" + trackMessage);
							}
						}
						catch (Exception e) {
							Log.e("YouTubeVideo Player Error", "Error Playing Video!", e);
						}
					}

				});

				// The four results below each log; all but OK hide the progress indicator, and two
				// also show a dialog.
				YouTubeVideoView.YouTubeInit result = videoView.initYouTubePlayer(view);
				
				/** Handle result **/
				if (result.equals(YouTubeVideoView.YouTubeInit.NETWORK_ERROR)) {
					/** Can't init due to network issues.  Alert and end. **/
					Log.d("ASOTfm", "YouTube video view can't be inited due to network issue");
					// No network: a modal dialog whose only button closes this screen.
					setInProgress(false);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.comm_no_network_message))
						.setTitle(getString(R.string.comm_no_network_title));
					builder.setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
					builder.setIcon(R.drawable.icon);
					builder.setCancelable(false);
					
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else if (result.equals(YouTubeVideoView.YouTubeInit.SERVICE_ISSUE)) {
					/** The YouTube app on the device needs an update. **/
					Log.d("ASOTfm", "YouTube video view service error. Alerting the user");
					// Service issue: "update" opens the YouTube app's store page and keeps this
					// screen; the neutral button closes it.
					setInProgress(false);
					
					/** Show the alert **/
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.youtube_app_update_message))
						.setTitle(getString(R.string.youtube_app_update_title));
					builder.setIcon(R.drawable.icon);
					builder.setPositiveButton(getString(R.string.update_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							
							/** Open the YouTube app page in the Play Store **/
							Intent toStart = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube"));
							trackEvent("Track", "YouTubeServiceUpdate", "LaunchPlayStore");
							startActivity(toStart);
						}
					});
					builder.setNeutralButton(getString(R.string.nevermind_text), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							finish();
						}
					});
			
					// Not cancelable, so the back key cannot dismiss the dialog without a choice.
					builder.setCancelable(false);
					AlertDialog dialog = builder.create();
					dialog.show();
			
				}
				else if (result.equals(YouTubeVideoView.YouTubeInit.OK)) {
					Log.d("ASOTfm", "YouTube video view is good.");
				}
				else if (result.equals(YouTubeVideoView.YouTubeInit.NOCLUE)) {
					Log.d("ASOTfm", "Not sure what happened during initialization");
					// Unknown result: progress is hidden and no dialog is shown.
					setInProgress(false);
				}
			}
			else {
				if (!configChange) {
					// Existing view: switch it to the current track and reset the on-screen state.
					videoView.track = track;
					reinit(track);
				}
			}
		}
	}
	
	/**
	 * Shared helper that loads the normal text font through BaseScreen.
	 */
	public static final Typeface getFont(AssetManager amgr) { return BaseScreen.getFont(amgr, "fonts/TitilliumWeb_Normal.ttf"); }
	public TextView getStyledTextView(int id) {
		return getStyledTextView(id, BaseScreen.getFont(getAssets(), "fonts/TitilliumWeb_Normal.ttf"));
	}

	/**
	 * Returns a new detached TextView when the id is missing, so callers can set text without null
	 * checks; that text is never shown.
	 */
	public TextView getStyledTextView(int id, Typeface face) {
		TextView ret = (TextView)findViewById(id);
		if (ret == null) {
			ret = new TextView(this);
		}

		ret.setTypeface(face);
		return ret;
	}
	
	/**
	 * E.g. "A & B", "A, B" and "A ft. B" give true, "Alice" gives false, and null or empty gives
	 * false.
	 */
	protected boolean isManyArtists(String artist) {
		if (artist == null || artist.length() == 0) return false;
		else if (artist.contains(",")
				|| artist.contains("&")
				|| artist.contains("ft.")
				|| artist.contains("feat.")) {
			return true;
		}
		else return false;
	}

	/**
	 * Moves the playlist position, queries the joined tables for the track's pk, rebuilds the
	 * Track from the first row and fills the views and playlist bar. It returns the argument
	 * unchanged when the query fails or finds nothing.
	 */
	protected Track setupTrack(Track track) {
		
		if (playlistManager != null) {
			playlistManager.playTrack(track.pk);
		}
		
		Cursor results = null;
		ArrayList<HashMap<String, Object>> values = null;
		
		try {
		
			ASOTDb db = ASOTDb.getInstance(this);
			// Inner join: a track whose artist, label or episode row is missing returns no rows.
			String query = "SELECT T.pk as TrackKey, T.*, A.*, L.*, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTLabels as L, ASOTEpisodes as E WHERE T.pk = ? AND T.artistIndex = A.pk AND T.labelIndex = L.pk AND T.episodeIndex = E.pk";

			
			results = db.query(query, new String[] {Integer.toString(track.pk)});
			
			
			// Exceptions leave values null, so the screen is not updated and the passed track is
			// returned; the cursor is closed either way.
			values = DatabaseUtils.getResultsTable(results);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (results != null) results.close();
		}

		if (values != null && !values.isEmpty()) {

			TextView nameTextView = getStyledTextView(R.id.episode_track_name);
			TextView artistTextView = getStyledTextView(R.id.episode_track_artist);
			TextView labelTextView = getStyledTextView(R.id.episode_track_label);
			TextView labelLabelView = (TextView)findViewById(R.id.episode_track_labelLabel);

            ImageView futureFavImageView = (ImageView)findViewById(R.id.tracks_list_item_futureFav);
            ImageView classicImageView = (ImageView)findViewById(R.id.tracks_list_item_classic);

			TextView artistNameLabelView = (TextView)findViewById(R.id.episode_track_artistLabel);

			String artistNameLabel = "Artist";
			// Uses the raw artistName column to choose between "Artist" and "Artists".
			if (isManyArtists((String)values.get(0).get("artistName"))) {
				artistNameLabel += "s";
			}

			artistNameLabelView.setText(artistNameLabel);

			track = new Track(values.get(0));

			nameTextView.setText(track.track);
			artistTextView.setText(track.artist);
			labelTextView.setText(track.label);

			// A label stored as the text "null" or as blanks hides both the label and its caption.
			if (track.label.equals("null") || track.label.trim().equals("")) {
				labelTextView.setVisibility(View.GONE);
				labelLabelView.setVisibility(View.GONE);
			}
			else {
				labelTextView.setVisibility(View.VISIBLE);
				labelLabelView.setVisibility(View.VISIBLE);
			}

			
			setScreenTitle(track);
            
            // Both badges are reset first so one from the previous track does not remain;
            // trackOfTheWeek wins over isClassic.
            futureFavImageView.setVisibility(View.GONE);
            classicImageView.setVisibility(View.GONE);
            
            if (track.trackOfTheWeek) {
                futureFavImageView.setVisibility(View.VISIBLE);
            }
            else if (track.isClassic) {
                classicImageView.setVisibility(View.VISIBLE);
            }
	
			if (playlistManager != null) {
				
				LinearLayout playlistBarLayout = (LinearLayout)findViewById(R.id.playlist_bar);
				TextView playlistBarTextView = getStyledTextView(R.id.playlist_bar_text);
				TextView playlistBarPreTextView = getStyledTextView(R.id.playlist_bar_pretext);
				
				if (playlistBarTextView != null) {
					
					Track playlistBarTrack = null;
					
					// The bar advertises the next track, or falls back to the previous track with
					// different leading text.
					Track nextTrack = playlistManager.getNextTrack();
					
					String preText = getString(R.string.episode_track_playlist_next);
					
					if (nextTrack != null) {
						playlistBarTrack = nextTrack;
					}
					else {
						Track prevTrack = playlistManager.getPrevTrack();
						if (prevTrack != null) {
							playlistBarTrack = prevTrack;
							preText = getString(R.string.episode_track_playlist_prev);
						}
					}
					
					if (playlistBarTrack != null) {
					
						if (playlistBarLayout != null) {
							updatePlaylistBar();
						}
						
						playlistBarPreTextView.setText(preText);
						
						// set list index [x/total].
						String index = "";
						// E.g. index 2 in a list of 5 gives "3/5." followed by " Title - Artist".
						int idx = playlistManager.getTrackIndex(playlistBarTrack.pk);
						if (idx != -1) {
							index = Integer.toString(idx+1) + "/" + 
									Integer.toString(playlistManager.getTracks().size()) + ".";
						}
						
						playlistBarTextView.setText(index + " " + playlistBarTrack.getTrack() + " - " +
							playlistBarTrack.getArtist());
						playlistBarTextView.requestLayout();
					}
					else {
						// With no neighbour and at most one track, the bar is made INVISIBLE.
						if (playlistManager.getTracks().size() <= 1) {
							if (playlistBarLayout != null && playlistBarLayout.getVisibility() != View.INVISIBLE) {
								playlistBarLayout.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
			else {
				LinearLayout playlistBarLayout = (LinearLayout)findViewById(R.id.playlist_bar);
				playlistBarLayout.setVisibility(View.GONE);
				// Without a playlist, the bar is removed and initPlaylistBar is skipped.
				return track;
			}
		}
		// Reached also when the query returned nothing, so the buttons are still wired for a
		// playlist.
		if (playlistManager != null) {
			initPlaylistBar();
		}
		
		return track;
	}
	
	/**
	 * E.g. episode "Ep. 0", sort 1, track "X" gives "Premiere - 1 - X"; before the action bar
	 * exists, the title is stored for initActionBar.
	 */
	protected void setScreenTitle(Track track) {
		String episodeText = track.episode;
		
		// ep 0 is premiere
		if (episodeText.equals("Ep. 0")) {
			episodeText = "Premiere";
		}

		String title = episodeText + " - " + 
				track.sort + " - " +
				track.track;
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
		else {
			this.title = title;
		}
	}

	/**
	 * Hook for subclasses; onResume applies it to the root layout.
	 */
	protected int getBackground() {
		return R.drawable.blackbg;
	}
	
	// Google analytics
	
	public EasyTrackerWrapper gaLogger = null;

    /**
     * Analytics failures, including a null gaLogger, are swallowed so they never break the screen.
     */
    public void trackEvent(String category, String action, String label, int value) {
    	try {
    		gaLogger.trackEvent(category, action, label, value);
    	}
    	catch (Exception ex) {
    		
    	}
    }
    
    /**
     * Uses -1 as the value when none is given.
     */
    protected void trackEvent(String category, String action, String label) {
    	trackEvent(category, action, label, -1);
    }
    
    /**
     * Sends the exception text as the event label under "Log.Error", with the method description
     * as the action.
     */
    protected void trackError(String method, Exception e) {
    	String description = e == null ? "" : e.toString();
		trackEvent("Log.Error", method, description);
		
		boolean DEBUG = true;
    	if (DEBUG) e.printStackTrace();
	}
	
    /**
     * Page-view failures are swallowed like event failures.
     */
    protected void trackView(String pageTitle) {
    	try {
    		gaLogger.trackPageView(pageTitle);
    	}
    	catch (Exception e) {
    		
    	}
    }

}
