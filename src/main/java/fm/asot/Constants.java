/*
 * Gathers the app's shared constants in one place: font asset paths, reusable layout parameter
 * objects, analytics event and screen names, the database version, screen class-name pieces,
 * bundle keys and the SQLite query strings the screens run. Fields declared in an interface are
 * implicitly public, static and final, so any class can read them by name or unqualified by
 * implementing the interface. Most queries take their arguments through ? placeholders bound at
 * run time. The two under the key-list heading instead need String.format to splice a
 * comma-separated list into their text before they are run.
 */
package fm.asot;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Holds only constants and declares no methods, so implementing it adds no behaviour and only
 * brings the field names into scope.
 */
public interface Constants
{
	public static final String FONT_REGULAR = "fonts/TitilliumWeb_Normal.ttf";
	public static final String FONT_BOLD = "fonts/TitilliumWeb_SemiBold.ttf";
	public static final String FONT_PICTOS = "fonts/pictos-webfont.ttf";

	/**
	 * Each of these is a single mutable object shared by every view it is handed to. Changing its
	 * width, height or margins therefore changes them for all of those views at once. FILL_PARENT
	 * is the older name for MATCH_PARENT and has the same value. The first two fields are typed as
	 * ViewGroup.LayoutParams but built as LinearLayout.LayoutParams, so a cast back to the
	 * LinearLayout type succeeds.
	 */
	public static final ViewGroup.LayoutParams FILL_LAYOUT_PARAMS = new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT );
	public static final ViewGroup.LayoutParams WRAP_LAYOUT_PARAMS = new LinearLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
	
	// Relative layout specific layout params.
	public static final RelativeLayout.LayoutParams FILL_LAYOUT_PARAMS_REL = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT );
	/**
	 * Rules added to this shared instance with addRule would apply to every view that was given
	 * the same object.
	 */
	public static final RelativeLayout.LayoutParams WRAP_LAYOUT_PARAMS_REL = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
	
	// Frame Layout specific layout params.
	public static final FrameLayout.LayoutParams FILL_LAYOUT_PARAMS_FRAME = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT );
	/**
	 * Setting gravity on this shared instance would likewise affect every view using it.
	 */
	public static final FrameLayout.LayoutParams WRAP_LAYOUT_PARAMS_FRAME = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
	
	// GA event categories, actions and labels.
	public static final String GA_EVENT_CATEGORY_PLAYLIST = "Playlist";
	
	/**
	 * The select labels end in a space so that a number can be appended to make a readable label,
	 * e.g. "Track " + 42 gives "Track 42".
	 */
	public static final String GA_EVENT_CATEGORY_RECENT_SELECTION = "RecentSelection";
	public static final String GA_EVENT_CATEGORY_RECENT_SELECTION_ACTION_SELECT = "Select";
	public static final String GA_EVENT_CATEGORY_RECENT_SELECTION_SELECT_TRACK = "Track ";
	public static final String GA_EVENT_CATEGORY_RECENT_SELECTION_SELECT_EPISODE = "Episode ";
	
	public static final String GA_EVENT_CATEGORY_SEARCH = "Search";
	public static final String GA_EVENT_CATEGORY_SEARCH_LABEL_ARTIST = "Artist";
	
	public static final String GA_EVENT_CATEGORY_TWITTER = "Twitter";
	public static final String GA_EVENT_CATEGORY_TWITTER_ACTION_REFRESH = "Refresh";
	public static final String GA_EVENT_CATEGORY_TWITTER_ACTION_RESULTS = "Results";
	/**
	 * These three labels go with the Results action and say how a refresh ended.
	 */
	public static final String GA_EVENT_CATEGORY_TWITTER_ACTION_RESULTS_LABEL_NONETWORK = "NoNetwork";
	public static final String GA_EVENT_CATEGORY_TWITTER_ACTION_RESULTS_LABEL_ERROR = "Error";
	public static final String GA_EVENT_CATEGORY_TWITTER_ACTION_RESULTS_LABEL_SUCCESS = "Success";
	
	// Prefs events
	public static final String GA_EVENT_CATEGORY_PREFERENCES = "Preferences";
	public static final String GA_EVENT_CATEGORY_PREFERENCES_ACTION_PLAYLISTENABLED = "PlaylistEnabled";
	public static final String GA_EVENT_CATEGORY_PREFERENCES_ACTION_HDQUALITY = "HDQUALITY";
	
	// Video events.
	public static final String GA_EVENT_CATEGORY_VIDEO = "Video";
	public static final String GA_EVENT_CATEGORY_VIDEO_ACTION_NEXTPREV = "NextPrev";
	public static final String GA_EVENT_CATEGORY_VIDEO_NEXTPREV_PREV = "Previous";
	public static final String GA_EVENT_CATEGORY_VIDEO_NEXTPREV_NEXT = "Next";
	/**
	 * AutoNext sits beside Previous and Next as a third value for the same NextPrev action.
	 */
	public static final String GA_EVENT_CATEGORY_VIDEO_NEXTPREV_AUTONEXT = "AutoNext";
	public static final String GA_EVENT_CATEGORY_VIDEO_LABEL_ORIENTATION = "Orientation";
	
	// Screen orientation values
	public static final String GA_EVENT_CATEGORY_PORTRAIT = "Portrait";
	/**
	 * These two values pair with the Orientation label under the video category.
	 */
	public static final String GA_EVENT_CATEGORY_LANDSCAPE = "Landscape";
	
	// Event for APP refresh.
	public static final String GA_EVENT_CATEGORY_APPREFRESH = "AppRefresh";
	public static final String GA_EVENT_CATEGORY_APPREFRESH_ACTION_NUMTRANSACTIONS = "NumberOfTransactions";
	public static final String GA_EVENT_CATEGORY_APPREFRESH_ACTION_UPDATE = "Refresh_Update";
	
	// Screen Logs
	public static final String GA_LOG_Home = "Home";
	public static final String GA_LOG_LoveASOT = "Love_ASOT";
	public static final String GA_LOG_Episodes = "Episodes";
	public static final String GA_LOG_Episode_550 = "Episode_550";
	public static final String GA_LOG_Episode_550_artists = "Episode_550_Artists";
	public static final String GA_LOG_Episode_550_venues = "Episode_550_Venues";
	public static final String GA_LOG_Episode_550_sets = "Episode_550_LiveSets";
	public static final String GA_LOG_Episode_600 = "Episode_600_The_Expedition";
	public static final String GA_LOG_Episode_600_sets = "Episode_600_LiveSets";
	public static final String GA_LOG_Preferences = "Preferences";
	public static final String GA_LOG_Help = "Help";
	public static final String GA_LOG_ASOTSearch = "Search";
	public static final String GA_LOG_ASOT600Campaigns = "ASOT600_Campaign";
	public static final String GA_LOG_ASOTEpisodesPlayer = "Episode_Player";
	public static final String GA_LOG_ASOTProfile = "Profile";
	
	// Tabs, specific content.
	public static final String GA_LOG_EpisodeTab = "EpisodesTab_";
	public static final String GA_LOG_EpisodeTracks = "EpisodeTracks_";
	public static final String GA_LOG_EpisodeTrack = "Episode_Track_";
	public static final String GA_LOG_ArtistSearchTracks = "Artist_Tracks_";
	
	public static final int DB_VERSION = 52;
	
	public static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
	public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
	
	/**
	 * Artist picture by Beatport id; the second %s is the size query, e.g. "width=120&height=120".
	 */
	public static final String BEATPORT_IMAGE_URL = "http://beatport-images.example/artists/%s.jpg?%s";
	
	/**
	 * Each screen piece starts with a dot, so plain concatenation with the package builds a full
	 * class name. For example, "fm.asot" + ".screens.HomeScreen" gives
	 * "fm.asot.screens.HomeScreen".
	 */
	public static final String ASOTPackage = "fm.asot";
	public static final String ASOTHelpScreen = ".screens.HelpScreen";
	public static final String ASOTHome = ".screens.HomeScreen";
	public static final String ASOTEpisodes = ".screens.EpisodesScreen";
	public static final String ASOTTracks = ".screens.TracksScreen";
	public static final String ASOTEpisode550 = ".screens.Episode550Screen";
	public static final String ASOTEpisode550Sets = ".screens.Episode550SetsScreen";
	public static final String ASOTEpisode600 = ".screens.Episode600Screen";
	public static final String ASOTEpisode600Sets = ".screens.Episode600SetsScreen";
	public static final String ASOTEpisode550Artists = ".screens.Episode550ArtistsScreen";
	public static final String ASOTEpisode550Venues = ".screens.Episode550VenuesScreen";
	public static final String ASOTProfileScreen = ".screens.ProfileScreen";
	public static final String ASOTArtistSearchTracksTrack = ".screens.ArtistSearchTracksScreen";
	public static final String ASOTEpisodeTrack = ".screens.EpisodeTrackScreen";
	public static final String ASOTSearchScreen = ".screens.ASOTSearchScreen";
	public static final String ASOTEpisodePlayerScreen = ".screens.EpisodePlayerScreen";
	public static final String ASOT600CampaignScreen = ".screens.ASOT600CampaignScreen";
	public static final String LoveASOTScreen = ".screens.LoveASOTScreen";

	
	/**
	 * Both values start with an underscore, so they read as suffixes for another key. For example,
	 * "Episodes" + "_STICKY_HEADER" gives "Episodes_STICKY_HEADER".
	 */
	public static final String STICKY_HEADER_KEY = "_STICKY_HEADER";
	public static final String STICKY_HEADER_KEY_DISPLAY = "_STICKY_HEADER_DISPLAY";
	
	// Messages
	
	public static final String NO_NETWORK_MESSAGE = "Couldn't connect to the internet.";
	
	// Episode keys.
	
	public static final String EPISODE_NUMBER_KEY = "episodeNumber";
	public static final String EPISODE_DATE_KEY = "episodeDate";
	
	public static final String EPISODE_550_SCREEN = "isComingFrom550Screen";
	
	
	
	// Database query strings
	public static final String SQLITE_QUERY_EPISODES = "SELECT E.*, count(ET.pk) as numTracks FROM ASOTEpisodes as E, ASOTEpisodeTracks as ET WHERE E.pk = ET.episodeIndex GROUP BY E.episodeNumber ORDER BY E.episodeNumber desc";
	/**
	 * Like the query above, the comma join keeps only episodes that have at least one row in
	 * ASOTEpisodeTracks, so numTracks is never below 1. Grouping by episodeNumber collapses each
	 * episode's track rows into one result, and the newest episode comes first. This variant
	 * differs only in its extra filter on scID.
	 */
	public static final String SQLITE_QUERY_STREAMABLE_EPISODES = "SELECT E.*, count(ET.pk) as numTracks FROM ASOTEpisodes as E, ASOTEpisodeTracks as ET WHERE E.pk = ET.episodeIndex AND E.scID != \"\" GROUP BY E.episodeNumber ORDER BY E.episodeNumber desc";
	/**
	 * T.*, E.* and A.* can each bring their own pk column, so the track key is also exposed as
	 * TrackKey to keep it apart when reading the cursor by column name. The single ? is bound to
	 * the episode number.
	 */
	public static final String SQLITE_QUERY_EPISODE_TRACKS = "SELECT T.pk as TrackKey, T.*, E.*, A.artistName FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE E.episodeNumber = ? AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.sort asc";
	/**
	 * Same columns and order as the query above, but the ? matches the episode's scID instead of
	 * its number.
	 */
	public static final String SQLITE_QUERY_EPISODE_TRACKS_BY_SOUNDCLOUD_ID = "SELECT T.pk as TrackKey, T.*, E.*, A.artistName FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE E.scID = ? AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.sort asc";
	/**
	 * Every join here is an inner join, so a track whose labelIndex has no matching ASOTLabels row
	 * returns no row at all.
	 */
	public static final String SQLITE_QUERY_TRACK = "SELECT T.pk as TrackKey, T.*, A.*, L.*, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTLabels as L, ASOTEpisodes as E WHERE T.pk = ? AND T.artistIndex = A.pk AND T.labelIndex = L.pk AND T.episodeIndex = E.pk";
	public static final String SQLITE_QUERY_ASOT600CAMPAIGNS = "SELECT location, handle FROM ASOT600Campaigns ORDER BY location asc";
	/**
	 * Results run newest episode first, then by ascending track key within each episode.
	 */
	public static final String SQLITE_QUERY_FUTURE_FAVS = "SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE T.trackOfTheWeek = 1 AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.episodeIndex desc, T.pk asc";
	/**
	 * Only episodeIndex is sorted, so the query leaves the order of classics within one episode
	 * unspecified.
	 */
	public static final String SQLITE_QUERY_CLASSICS = "SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE T.trackClassic = 1 AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.episodeIndex desc";
	/**
	 * Both ? placeholders take a LIKE pattern: the first is matched against artist names and the
	 * second against track names. A substring search needs wildcards in the bound value, e.g.
	 * "%arm%". SQLite's LIKE ignores case only for ASCII letters. Tracks without a matching label
	 * row drop out because of the label join.
	 */
	public static final String SQLITE_QUERY_ARTIST_SEARCH = "SELECT T.pk as TrackKey, T.*, A.*, L.*, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTLabels as L, ASOTEpisodes as E WHERE ( T.artistIndex in (select pk from ASOTArtists where artistName like ?) OR T.trackName like ? ) AND T.artistIndex = A.pk AND T.labelIndex = L.pk AND T.episodeIndex = E.pk ORDER BY episodeIndex desc";

	// Queries for the 550 and 600 events.
	public static final String SQLITE_QUERY_SETS_550 = "SELECT S.pk, S.time, S.streamURLs, A.artistName, A.state, A.beatportURL, E.city, E.country, E.date, E.venue FROM ASOTSets as S, ASOT550Artists as A, ASOTEvents as E WHERE S.eventIndex = E.pk AND S.artist550Index = A.pk AND S.episodeIndex = 1044 AND E.episode = 550 ORDER BY E.pk ASC";
	/**
	 * Both set queries read artists from ASOT550Artists and differ only in the episodeIndex and
	 * E.episode filters.
	 */
	public static final String SQLITE_QUERY_SETS_600 = "SELECT S.pk, S.time, S.streamURLs, A.artistName, A.state, A.beatportURL, E.city, E.country, E.date, E.venue FROM ASOTSets as S, ASOT550Artists as A, ASOTEvents as E WHERE S.eventIndex = E.pk AND S.artist550Index = A.pk AND S.episodeIndex = 1094 AND E.episode = 600 ORDER BY E.pk ASC";
	/**
	 * GROUP BY artistName yields one row per name. When names repeat, SQLite takes pk, state and
	 * beatportURL from one arbitrary row of that group.
	 */
	public static final String SQLITE_QUERY_ARTISTS_550 = "SELECT distinct(artistName), pk, state, beatportURL FROM ASOT550Artists GROUP BY artistName ORDER BY artistName asc";
	public static final String SQLITE_QUERY_VENUES_550 = "SELECT * FROM ASOTEvents WHERE episode = 550 ORDER BY pk asc";
	/**
	 * Venues come back in insertion-key order rather than by date or city.
	 */
	public static final String SQLITE_QUERY_VENUES_600 = "SELECT * FROM ASOTEvents WHERE episode = 600 ORDER BY pk asc";
	
	// Queries taking a list of keys through String.format.
	public static final String SQLITE_QUERY_SPECIFIC_EPISODES = "SELECT E.*, count(ET.pk) as numTracks FROM ASOTEpisodes as E, ASOTEpisodeTracks as ET WHERE E.pk = ET.episodeIndex AND E.episodeNumber in ( %s ) GROUP BY E.episodeNumber ORDER BY E.episodeNumber desc";
	/**
	 * The %s is filled by String.format with a comma-separated key list that goes straight into
	 * the SQL text. For example, formatting with "12,15,40" gives "T.pk in ( 12,15,40 )". The
	 * episodes query matches episode numbers this way, while the tracks query matches track keys
	 * and returns the highest key first.
	 */
	public static final String SQLITE_QUERY_SPECIFIC_TRACKS = "SELECT T.pk as TrackKey, T.*, A.artistName, E.* FROM ASOTEpisodeTracks as T, ASOTArtists as A, ASOTEpisodes as E WHERE T.pk in ( %s ) AND T.artistIndex = A.pk AND T.episodeIndex = E.pk ORDER BY T.pk desc";
	
	/**
	 * Bundle keys for passing one track key, or a list of track keys, between screens.
	 */
	public static final String INTENT_EXTRA_TRACK_PK = "trackPk";
	public static final String INTENT_EXTRA_TRACKS_LIST_PK = "tracksList";
}
