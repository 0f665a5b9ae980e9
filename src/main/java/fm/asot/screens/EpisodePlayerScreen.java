/*
 * Runs a three-page swipeable player for streaming episodes: a remote-control page, a list of
 * streamable episodes and the track list of whatever is playing. Pages are built lazily by the
 * inner pager adapter, which stores each inflated page in a field and then fills it from the local
 * database. An episode starts either from the intent extra after creation or from a tap in the
 * episodes list. Starting it checks the network, then hands the stream id and a callback to the
 * application player. The callback does its UI updates on the screen returned by the static
 * registration, so events arriving after onDestroy skip them.
 */
package fm.asot.screens;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.cylalor.android.media.SoundCloudStream;
import com.cylalor.android.media.model.Episode;
import com.cylalor.comm.CommManager;
import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.logging.Logger;
import com.cylalor.sqlite.DatabaseUtils;
import com.viewpagerindicator.TitlePageIndicator;

import fm.asot.ASOTApplication;
import fm.asot.R;
import fm.asot.list.EpisodesAdapter;
import fm.asot.list.TracksAdapter;
import fm.asot.sqlite.ASOTDb;
import fm.asot.ui.MusicPlayerRemote;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the RemoteControl for its MusicPlayerRemote, receiving its button events and supplying
 * itself as the activity context.
 */
public class EpisodePlayerScreen extends ASOTScreen implements MusicPlayerRemote.RemoteControl
{
    public static final String CLASS_NAME = "fm.asot.screens.EpisodePlayerScreen";
    public static final String INTENT_EXTRA_EPISODE_KEY = "episode";
    
    /**
     * Pager positions: tracks is leftmost at 0, the remote sits in the middle and episodes is at
     * 2. Being Integer, these unbox when compared with the adapter's int positions.
     */
    static final Integer REMOTE_PAGE = 1;
    static final Integer EPISODES_PAGE = 2;
    static final Integer TRACKS_PAGE = 0;
    
    /**
     * The registered screen, read by player callbacks that can fire long after playback was
     * requested.
     */
    static EpisodePlayerScreen _screen = null;
    /**
     * Only the first screen registered is kept. Later calls are ignored until its onDestroy resets
     * _screen to null.
     */
    public static void setScreen(EpisodePlayerScreen screen) {
        if (_screen == null) {
            synchronized (EpisodePlayerScreen.class) {
                if (_screen == null) {
                    _screen = screen;
                }
            }
        }
    }
    public static EpisodePlayerScreen getScreen() {
        return _screen;
    }
    
    /**
     * Episode taken from the intent in onPostCreate; the loading thread reads this field.
     */
    public Episode ep;
    ViewPager viewpager = null;
    public View remotePageView = null;
    public View episodesPageView = null;
    public View tracksPageView = null;
    
    /**
     * Created only when the remote page is inflated, so it stays null until then and lifecycle
     * methods check it.
     */
    MusicPlayerRemote remote = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The layout must be in place before initPages looks up the pager and the title indicator.
        setContentView(R.layout.episode_player);
        title = getResources().getString(R.string.episode_player_screen_title);
        // Registering before any playback starts lets the player callbacks find this screen.
        setScreen(this);
        initPages();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (getIntent().hasExtra(INTENT_EXTRA_EPISODE_KEY)) {
            ep = (Episode)getIntent().getExtras().getParcelable(INTENT_EXTRA_EPISODE_KEY);
            if (ep != null) {
                (new Thread() {
                    @Override
                    public void run() {
                        setRemoteLabel(getString(R.string.episode_player_remote_loading_text));
                        initEpisode(ep);
                    }
                }).start();
            }
        }
    }
    
    protected void initPages() {
        viewpager = (ViewPager)findViewById(R.id.episode_player_pages);
        viewpager.setAdapter(new EpisodePlayerPager());
        // Opens on the remote page rather than the first page.
        viewpager.setCurrentItem(REMOTE_PAGE);
        
        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
        // The indicator draws its titles from the adapter's getPageTitle.
        titleIndicator.setViewPager(viewpager);
    }
    
    @Override
    public View findViewById(int id) {
        // Once the remote page is inflated, every lookup through this method searches only that
        // page; before then it searches the activity layout, which is how initPages finds the
        // pager and indicator.
        return remotePageView != null ? remotePageView.findViewById(id) : super.findViewById(id);
    }
   
    @SuppressWarnings("deprecation")
    public void initTracksList(final ListView lv) {
        Cursor results = null;
        
        try {
            // Tracks are listed only for the id the player service reports as current; with no id
            // the page stays empty and its stats line is not set.
            String trackID = ASOTApplication.getMusicPlayerService().getTrackID();
            if (trackID == null) {
                return;
            }
            
            ASOTDb db = ASOTDb.getInstance(this);
            // Joins tracks to their artist and episode, matching the episode by stream id and
            // ordering by each track's sort value. The track's pk is renamed TrackKey because E.*
            // also brings a pk column.
            results = db.query("SELECT T.pk as TrackKey, T.*, E.*, A.artistName FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE E.scID = ? AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.sort asc", new String[] { trackID });
            
            final ArrayList<HashMap<String, Object>> values = DatabaseUtils.getResultsTable(results);
            final TracksAdapter adapter = new TracksAdapter(this, R.layout.tracks_list_item, values);
            
            // Attaching the adapter is posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    lv.setAdapter(adapter);
                    lv.invalidate();
                }
            });
            // The stats line shows the row count; for 14 rows the format string receives "14".
            initTracksStats(values.size());
        } catch (Exception e) {
            Logger.getLogger(TracksScreen.class).error("couldn't get tracks: " + e.getMessage());
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(EpisodePlayerScreen.this, "Failed to fetch!", 1000).show();
                }
            });
        } finally {
            // The cursor is closed on both the success and the failure path.
            if (results != null) {
                results.close();
            }
        }
    }
    
    public void initEpisodesList(final ListView lv) {
        Cursor results = null;

        try {
            ASOTDb db = ASOTDb.getInstance(this);
            // The inner join with the tracks table drops episodes that have no tracks, and the
            // scID test drops rows whose stream id is the empty string. Each episode number yields
            // one row with its track count, newest first.
            results = db.query("SELECT E.*, count(ET.pk) as numTracks FROM ASOTEpisodes as E, ASOTEpisodeTracks as ET WHERE E.pk = ET.episodeIndex AND E.scID != \"\" GROUP BY E.episodeNumber ORDER BY E.episodeNumber desc", null);
            
            // The rows pass through the sticky-header step keyed on the episodeDate column before
            // reaching the adapter.
            final ArrayList<HashMap<String, Object>> values = EpisodesScreen.initializeStickyHeaders(DatabaseUtils.getResultsTable(results), "episodeDate");
            final ResultsListAdapter adapter = new EpisodesAdapter(this, values);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The click position indexes the list produced by the sticky-header step, and
                    // a null entry there is ignored.
                    HashMap<String, Object> episode = values.get(position);
                    
                    if (episode != null) {
                        initEpisode(new Episode(episode));
                        // After playback is requested, the pager scrolls to the remote page with
                        // animation.
                        viewpager.setCurrentItem(REMOTE_PAGE, true);
                    }
                }
            });
            lv.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(EpisodePlayerScreen.this, "Failed to fetch!", Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            if (results != null) {
                results.close();
            }
        }
    }
    
    @SuppressWarnings("static-access")
    protected void setRemoteLabel(final String lbl) {
        // Before the remote page exists, the label change is dropped.
        if (remotePageView != null) {
            // The lookup happens on the caller's thread; only setText is posted to the UI thread.
            final TextView label = (TextView)remotePageView.findViewById(R.id.music_player_label);
            runOnUiThread(new Runnable() {
                public void run() {
                    label.setText(lbl);
                }
            });
        }
    }
    
    protected void initEpisode(final Episode ep) {
        // A null episode does nothing at all.
        if (ep != null) {
            boolean networkAvail = CommManager.getInstance(this).isNetworkAvailable();
            if (networkAvail) {
                // The busy indicator is cleared again by the seekComplete, playing or error
                // callback.
                setInProgress(true);
                trackEvent("Stream Episode", "Play", ep.episodeNumber);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The episode number is formatted into the loading message.
                        Toast.makeText(EpisodePlayerScreen.this, String.format(getString(R.string.episode_player_loading_text), ep.episodeNumber), Toast.LENGTH_LONG).show();
                    }
                });
                // Playback is asynchronous; results come back only through the callback built
                // below.
                ASOTApplication.playTrack(ep.soundcloudID, getPlayerCallback(ep));
            }
            else {
                // With no network, only the shared no-network message is shown and nothing is
                // tracked.
                Episode550SetsScreen.noNetworkMessage(this);
            }
        }
    }
    
    /**
     * Builds the player callback for one episode. Each event looks up the registered screen again
     * instead of using the screen that made the request, so a destroyed screen is skipped.
     */
    private SoundCloudStream.TrackFetchCallback getPlayerCallback(final Episode ep) {
        return new SoundCloudStream.TrackFetchCallback() {
            @Override
            public void seekComplete() {
                EpisodePlayerScreen screen = EpisodePlayerScreen.getScreen();
                if (screen != null) {
                    screen.setInProgress(false);
                    // Hands seek completion to the remote, pairing with the busy state set in
                    // onRemoteSeekProgressChanged.
                    screen.remote.onSeekComplete();
                }
            }

            @Override
            public void playing(MediaPlayer player) {
                CharSequence title  = getResources().getText(R.string.notification_musicservice_playing);
                // Posts a playing notification titled with the episode's notification title and
                // naming this screen's class.
                ASOTApplication.getMusicPlayerService()
                    .createNotification(title, ep.getNotificationTitle(), EpisodePlayerScreen.class, true);

                EpisodePlayerScreen screen = EpisodePlayerScreen.getScreen();
                if (screen != null) {
                    screen.setInProgress(false);
                    if (screen.remote != null) {
                        screen.remote.onPlayerPlaying(player);
                    }
                    // The remote label switches to the now-playing text once audio starts.
                    screen.setRemoteLabel(getString(R.string.episode_player_remote_np));
                    screen.trackEvent("Stream Episode", "Play Start", ep.episodeNumber);
                }
                
                (ParseUser.getCurrentUser()).increment("EpisodeStreamPlays");
                (ParseUser.getCurrentUser()).saveEventually();
            }
            
            @Override
            public void onCompletion() {
                EpisodePlayerScreen screen = EpisodePlayerScreen.getScreen();
                if (screen != null) {
                    // On completion, the remote is told first, then the label changes and the
                    // event is tracked.
                    screen.remote.onPlayerCompletion();
                    screen.setRemoteLabel(getString(R.string.episode_player_remote_jp));
                    screen.trackEvent("Stream Episode", "Play Complete", ep.episodeNumber);
                }
            }

            // The same title the notification shows.
            @Override public String getTitle() { return ep.getNotificationTitle(); }
            
            @Override
            public void error(int what, int extra) {
                final EpisodePlayerScreen screen = EpisodePlayerScreen.getScreen();
                if (screen != null) {
                    screen.setInProgress(false);
                    // The error label joins both codes with a colon; what 1 and extra 5 give
                    // "1:5".
                    screen.trackEvent("Stream Episode", "Error:", new StringBuilder(String.valueOf(what)).append(":").append(extra).toString());
                    screen.runOnUiThread(new Runnable() {
                        public void run() {
                            // setRemoteLabel posts its own runnable, so the text change lands on a
                            // later pass of the UI thread.
                            screen.setRemoteLabel(getString(R.string.episode_player_remote_play_failed));
                            Toast.makeText(screen, "Oops. Can't stream the set.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            
            @Override
            public void buffering(int percent) {
                final EpisodePlayerScreen screen = EpisodePlayerScreen.getScreen();
                if (screen != null) {
                    if (screen.remote != null) {
                        if (screen.remote.playerSeekBar != null) {
                            // Scales the buffered percent onto the seek bar's range: with a max of
                            // 1000, 40 percent gives secondary progress 400.
                            final int progress = (int)((double)percent * screen.remote.playerSeekBar.getMax() / 100.0);
                            screen.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Checked again because the runnable runs later, when the seek
                                    // bar may have been cleared.
                                    if (screen.remote.playerSeekBar != null) {
                                        screen.remote.playerSeekBar.setSecondaryProgress(progress);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        };
    }
    
    protected void initStreamStats()
    {
        // Counts episodes that have a non-empty stream id, the same test the episodes list uses.
        String[] setsStatsQueries = { "select count(pk) from ASOTEpisodes where scID != \"\"" };
        // Needs episodesPageView, which instantiateItem assigns before calling this.
        TextView setsStats = (TextView)episodesPageView.findViewById(R.id.episode_streams_stats);
        setsStats.setTypeface(getFont(getAssets()));
        getStats(setsStatsQueries, setsStats, R.string.asot_episodes_streams_stats);
    }
    
    protected void initTracksStats(int numTracks)
    {
        // Needs tracksPageView, which instantiateItem assigns before initTracksList reaches this.
        TextView stats = (TextView)tracksPageView.findViewById(R.id.episode_tracks_stats);
        stats.setTypeface(getFont(getAssets()));
        stats.setText(String.format(getString(R.string.asot_episodes_tracks_stats), Integer.toString(numTracks)));
    }
    
    protected void initRemoteControl()
    {
        // This screen is passed as the RemoteControl, so the remote's click events come back to
        // the onRemote methods below.
        remote = new MusicPlayerRemote(this);
        // getStyledTextView resolves ids through the overridden findViewById, so remotePageView
        // must already be set.
        remote.playerNowPlayingTitle = getStyledTextView(R.id.music_player_nowplaying_title);
        remote.playerTimestamp = getStyledTextView(R.id.music_player_timestamp);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(remote != null){
            // Forwarded only once the remote page has been built.
            remote.onResume();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(remote != null) {
            remote.onDestroy();
        }
        // Clearing the reference (only this screen's own) lets the next screen register itself
        // and makes pending callbacks skip UI work.
        if (_screen == this) {
            _screen = null;
        }
    }
    
    @Override
    protected String getScreenName() {
        return "Episode_Player";
    }

    @Override
    public Activity getRemoteContext()
    {
        return this;
    }
    @Override
    public void onRemoteClickPlay()
    {
        trackEvent("Episode Player", "Remote Control", "Play", -1);   
    }
    @Override
    public void onRemoteClickPause()
    {
        trackEvent("Episode Player", "Remote Control", "Pause", -1);
    }
    @Override
    public void onRemoteClickStop()
    {
        trackEvent("Episode Player", "Remote Control", "Stop", -1);
        // Stop also closes this screen.
        finish();    
    }
    @Override
    public void onRemoteSeekProgressChanged()
    {
        // The busy state lasts until the seekComplete callback clears it.
        setInProgress(true);    
    }
    @Override
    public void remoteUpdateContentView(ViewGroup.LayoutParams params)
    {
       
    }
    
    /**
     * Adapter that builds each page view on demand and keeps a reference to it in the matching
     * screen field.
     */
    public class EpisodePlayerPager extends PagerAdapter {
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than the three known pages gets no title.
            return position == REMOTE_PAGE ? getString(R.string.episode_player_pagetitle_remote) : 
                position == EPISODES_PAGE ? getString(R.string.episode_player_pagetitle_episodes) : 
                    position == TRACKS_PAGE ? getString(R.string.episode_player_pagetitle_tracks) : null;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            ((ViewPager)container).removeView((View)item);
        }
        
        @Override
        public Object instantiateItem(View container, int position) {
            LayoutInflater inf = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View ret = null;
            
            if (position == REMOTE_PAGE) {
                ret = inf.inflate(R.layout.episode_player_remote_page, null);
                // This order matters: the field must be set before initRemoteControl, whose view
                // lookups go through remotePageView.
                remotePageView = ret;
                initRemoteControl();
            }
            else if (position == EPISODES_PAGE) {
                ret = inf.inflate(R.layout.episode_player_episodes_page, null);
                episodesPageView = ret;
                ListView lv = (ListView)ret.findViewById(R.id.streamable_episodes);
                if (lv != null) {
                    initEpisodesList(lv);
                }
                // Runs even when the list view is missing; it only needs the page view.
                initStreamStats();
            }
            else if (position == TRACKS_PAGE) {
                ret = inf.inflate(R.layout.episode_player_tracks_page, null);
                tracksPageView = ret;
                ListView lv = (ListView)ret.findViewById(R.id.episode_tracks);
                if (lv != null) {
                    initTracksList(lv);
                }
            }
            
            // ret stays null for positions outside 0 to 2, and then nothing is added.
            if (ret != null) {
                ((ViewPager)container).addView(ret,  0);
            }
            return ret;
        }
        
        @Override
        public int getCount() {
            
            // Three pages: tracks, remote and episodes.
            return 3;
        }
        
        @Override public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so identity is the
            // match test.
            return view == object;
        }
    }
}
