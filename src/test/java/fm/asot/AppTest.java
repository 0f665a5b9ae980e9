/*
 * Shared setup and helpers for the app's Robolectric tests. Each test's application grants the
 * manifest permissions before start-up, and before each test the communication manager is pointed
 * at the current application. After each test, the main looper is drained until quiet, then Parse
 * is torn down and the database closed. The helpers launch the app through the splash screen,
 * follow started activities, read shown text and wait on the main looper for a condition.
 */
package fm.asot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import com.cylalor.comm.CommManager;
import com.parse.ParseReset;

import fm.asot.screens.ASOTSplashScreen;
import fm.asot.service.MusicPlayerService;
import fm.asot.sqlite.ASOTDb;
import fm.asot.stubs.AppRunner;

/**
 * Base of the app's tests. The app's work runs on background threads and posts back to the main
 * thread, so tests run the main looper until what they wait for has happened.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

	/** The app as installed: Android grants the manifest's permissions before it starts (robolectric.properties). */
	public static class InstalledApp extends ASOTApplication {
		@Override
		public void onCreate() {
			// Granted before super.onCreate, so they are in place before any of the app's start-up
			// code runs.
			shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.READ_PHONE_STATE);
			super.onCreate();
		}
	}

	/** Robolectric's TabHost shadow keeps tabs out of the tab strip; these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Statics outlive a test in Robolectric's sandbox, unlike in a new app process. */
	@Before
	public void useThisTestsApplication() {
		Application app = RuntimeEnvironment.getApplication();
		// Points the communication manager at this test's application, so it doesn't go on using
		// an earlier test's.
		CommManager.getInstance(app).setAppContext(app);
	}

	@After
	public void resetStatics() throws Exception {
		// the test's background work posts its last answers, and the frames they ask for are drawn,
		// before the sandbox moves on
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Drains for at most 5 s, stopping once the looper has stayed quiet for 300 ms of real
		// time.
		long quietSince = System.currentTimeMillis(), end = quietSince + 5000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
			Duration next = main.getNextScheduledTaskTime();
			// Busy means queued work, or a task due within 20 ms of now; a zero next time is
			// treated as nothing scheduled.
			if (!main.isIdle() || (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + 20)) {
				main.idleFor(Duration.ofMillis(20));
				// Any activity restarts the quiet window, so work at 100 ms and again at 250 ms
				// ends the wait near 550 ms.
				quietSince = System.currentTimeMillis();
			}
			// Real sleep gives background threads time to finish and post before the next check.
			Thread.sleep(20);
		}
		ParseReset.destroy();
		try {
			// getInstance may have to open the database again here, which throws when a test left
			// a required table missing.
			ASOTDb.getInstance(RuntimeEnvironment.getApplication()).close();
		} catch (Exception tableDropped) {
			// a test left the database unusable; the next test installs it afresh
		}
	}

	/** Runs one statement on the app's installed database: a test's own edit of the data. */
	public static void editDatabase(String sql, Object... args) {
		// Opens the installed file directly by name on its own connection, separate from the app's
		// handle, and closes it after the one statement.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("asotfm.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	public static boolean idleUntil(BooleanSupplier done) {
		// Polls for up to 30 s of real time, running the main looper's due work before each check
		// and sleeping 20 ms after. It returns false on timeout or interrupt.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
		}
		return false;
	}

	/**
	 * Launches the app as the launcher does and follows the splash screen where it leads. By then
	 * Android has bound the app's music service; Robolectric hands bindService a null binder, so
	 * the connection gets the service here.
	 */
	public static Activity launch() {
		Activity splash = Robolectric.buildActivity(ASOTSplashScreen.class).setup().get();
		Application app = splash.getApplication();
		// A real service instance; its onBind binder is handed to every connection the app bound,
		// as Android would do on connecting.
		MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
			c.onServiceConnected(new ComponentName(app, MusicPlayerService.class), service.onBind(null));
		// Advances the looper clock 1.6 s, which has to cover the splash screen's delay for
		// followTo to find a started screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return followTo(splash);
	}

	/** Launches the app, taps Home's grid button at the given position and starts the screen it asks for. */
	public static Activity fromHome(int position) {
		Activity home = launch();
		((GridView) home.findViewById(R.id.asot_buttons_container)).performItemClick(null, position, position);
		return followTo(home);
	}

	/** The text the activity's TextView with this id shows. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text the row's TextView with this id shows. */
	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	public static Activity followTo(Activity from) {
		// Takes the next intent this activity started that no earlier call has consumed; the
		// activity is built with that intent, so its extras reach it.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			// setup runs create, start and resume, as a real launch would.
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
