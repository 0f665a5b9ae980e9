/*
 * Initializes the app's services once per process and keeps shared state in statics. onCreate
 * starts crash reporting, session values, analytics, and Parse with automatic users and Facebook
 * login. It then binds the music service, schedules the auto update and opens the database. The
 * binding completes later, when its connection stores the service. The static helpers route track
 * playback to that service and build list or full-size Beatport picture requests for BitmapUtils.
 */
package fm.asot;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.cylalor.android.media.SoundCloudStream;
import com.cylalor.logging.EasyTrackerWrapper;
import com.cylalor.utilities.BitmapUtils;

import fm.asot.service.AutoUpdateService;
import fm.asot.service.MusicPlayerService;
import fm.asot.sqlite.ASOTDb;
import fm.asot.utils.ASOTSessionVars;

/**
 * App start-up: session values, analytics, crash reports, Parse, the bound music service, the
 * scheduled database refresh and the bundled database.
 */
public class ASOTApplication extends Application {

	public static ASOTSessionVars sessionVars;
	public EasyTrackerWrapper gaLogger;

	/**
	 * Written by the connection callbacks on the main thread and read through
	 * getMusicPlayerService.
	 */
	private static MusicPlayerService musicPlayerService;

	/**
	 * Size query for list thumbnails.
	 */
	static final String LIST_IMAGE_SIZE = "width=120&height=120";

	private final ServiceConnection musicConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// A binder of any other kind is ignored, and the service stays null.
			if (binder instanceof MusicPlayerService.MyBinder)
				musicPlayerService = (MusicPlayerService) ((MusicPlayerService.MyBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicPlayerService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// Started first so that failures in the rest of start-up are reported.
		Crashlytics.start(this);
		sessionVars = new ASOTSessionVars(this);
		gaLogger = new EasyTrackerWrapper(this);

		Parse.initialize(this, Constants.PARSE_APPLICATION_ID, Constants.PARSE_CLIENT_KEY);
		// Lets Parse supply an anonymous user as the current user when none is logged in.
		ParseUser.enableAutomaticUser();
		ParseFacebookUtils.initialize(this);

		// BIND_AUTO_CREATE starts the service if it is not running, and the connection answers
		// asynchronously.
		bindService(new Intent(this, MusicPlayerService.class), musicConnection, Context.BIND_AUTO_CREATE);

		AutoUpdateService.schedule(this);

		// Opened now so that ASOTDb.isUsable() is known when the splash screen asks.
		try {
			ASOTDb.getInstance(this);
		} catch (Exception e) {
			Log.e("ASOTfm", "Database not usable: " + e);
		}
	}

	/**
	 * The bound music service, null until it is connected.
	 */
	public static MusicPlayerService getMusicPlayerService() {
		return musicPlayerService;
	}

	public static void playTrack(String trackID, SoundCloudStream.TrackFetchCallback cb) {
		getMusicPlayerService().playTrack(trackID, cb);
	}

	public static void getBeatportImageForList(ImageView iv, String beatportID) {
		// The URL is Constants.BEATPORT_IMAGE_URL formatted with the id first, then the size
		// query.
		BitmapUtils.getBitmapForList(String.format(Constants.BEATPORT_IMAGE_URL, beatportID, LIST_IMAGE_SIZE), iv);
	}

	/**
	 * size is the size query, e.g. "width=1080&height=1920".
	 */
	public static void getBeatportImage(ImageView iv, String beatportID, String size) {
		BitmapUtils.getBitmap(String.format(Constants.BEATPORT_IMAGE_URL, beatportID, size), iv);
	}
}
