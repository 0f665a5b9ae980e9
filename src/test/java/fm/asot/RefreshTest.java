/*
 * Exercises the episode-database refresh on Home and the comm layer under it, against a stub
 * update server. It covers the dialog, glyph, toast and counts of a refresh that finds news, one
 * that finds none, one without network and one that meets a server error. It also checks the comm
 * manager's queue under many concurrent callers, and the auto-update alarm that posts news and
 * reschedules itself. UI tests must call openHome first, since it fills the home, refresh and
 * stats fields that tapRefresh and awaitEnd read.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.cylalor.comm.CommManager;
import com.cylalor.comm.HttpRequest;
import com.sun.net.httpserver.HttpHandler;

import fm.asot.screens.HomeScreen;
import fm.asot.service.AutoUpdateService;
import fm.asot.stubs.StubServers;

public class RefreshTest extends AppTest {

	HomeScreen home;
	Button refresh;
	TextView stats;

	void openHome() {
		home = (HomeScreen) launch();
		refresh = (Button) home.findViewById(R.id.home_refresh_db_button);
		stats = (TextView) home.findViewById(R.id.home_directory_data);
		// Waits for the counts line, so later stats checks compare against a filled line.
		assertTrue(idleUntil(() -> stats.getText().length() > 0));
	}

	/** Taps refresh; returns the dialog it opens. */
	AlertDialog tapRefresh() {
		// Resetting toasts makes awaitEnd wait for this refresh's toast, not one left by an
		// earlier refresh.
		ShadowToast.reset();
		refresh.performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the glyph and toast end the refresh and its dialog is gone. */
	void awaitEnd(AlertDialog dialog) {
		// A refresh has ended once the button is back, a toast has appeared and the dialog is
		// dismissed; the progress glyph must be hidden by then.
		assertTrue(idleUntil(() -> refresh.getVisibility() == View.VISIBLE && ShadowToast.getLatestToast() != null && !dialog.isShowing()));
		assertEquals(View.GONE, home.findViewById(R.id.home_refresh_progress).getVisibility());
	}

	@Test
	public void refreshAddsTheNewEpisodeThenIsUpToDate() {
		openHome();
		AlertDialog dialog = tapRefresh();
		assertTrue(dialog.isShowing());
		// The first refresh has no last update time, so it reads N/A; the second refresh has one.
		assertEquals("Checking for new episodes.\nLast update: N/A", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_refresh_progress).getVisibility());
		assertEquals(View.GONE, refresh.getVisibility());
		awaitEnd(dialog);
		// On success the button reads 2 in the success colour, and the one new episode raises the
		// counts from 8/30/12 to 9/33/13.
		assertEquals("2", refresh.getText().toString());
		assertEquals(home.Refresh_State_Success_Color, refresh.getCurrentTextColor());
		assertEquals("Episodes updated.", ShadowToast.getTextOfLatestToast());
		assertTrue(idleUntil(() -> stats.getText().toString().equals("9 episodes, 33 tracks, 13 artists")));

		dialog = tapRefresh();
		assertFalse(shadowOf(dialog).getMessage().toString().endsWith("N/A"));
		awaitEnd(dialog);
		assertEquals("2", refresh.getText().toString());
		// An up-to-date refresh keeps the text 2 but goes back to the refresh colour.
		assertEquals(home.Refresh_State_Refresh_Color, refresh.getCurrentTextColor());
		assertEquals("You already have the latest episodes.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshWithoutNetworkWarns() {
		openHome();
		// the comm manager asks the context it was first given
		ConnectivityManager cm = (ConnectivityManager) CommManager.getInstance(home).getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved and put back in finally, so a failing assertion can't leave
		// later tests offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			awaitEnd(tapRefresh());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
		// Without network the button shows ! and the counts stay at the shipped 8/30/12.
		assertEquals("!", refresh.getText().toString());
		assertEquals("Couldn't reach the update server.", ShadowToast.getTextOfLatestToast());
		assertEquals("8 episodes, 30 tracks, 12 artists", stats.getText().toString());
	}

	@Test
	public void refreshEndsOnAServerErrorAndReadsAnAnswerWithoutContentType() throws Exception {
		openHome();
		// The stub answers 500 with no body. The handler that register returns is put back in
		// finally, so other tests meet the usual update server.
		HttpHandler updates = StubServers.register("update-server.example", ex -> ex.sendResponseHeaders(500, -1));
		try {
			AlertDialog dialog = tapRefresh();
			// After a server error no toast is awaited, only the button back and the dialog gone.
			assertTrue(idleUntil(() -> refresh.getVisibility() == View.VISIBLE && !dialog.isShowing()));
			assertEquals("!", refresh.getText().toString());

			// A 200 with no body and no Content-Type still ends the refresh as up to date.
			StubServers.register("update-server.example", ex -> ex.sendResponseHeaders(200, -1));
			awaitEnd(tapRefresh());
			assertEquals("You already have the latest episodes.", ShadowToast.getTextOfLatestToast());

			// get() asks for gzip and reads such an answer unzipped
			StubServers.register("update-server.example", ex -> {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write("up to date".getBytes("UTF-8"));
				}
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
				ex.sendResponseHeaders(200, zipped.size());
				ex.getResponseBody().write(zipped.toByteArray());
			});
			// Calls get directly on an HttpRequest to read the gzipped body; trim allows for
			// whitespace around what get returns.
			assertEquals("up to date", new HttpRequest("http://update-server.example/").get(null).trim());
		} finally {
			StubServers.register("update-server.example", updates);
		}
	}

	@Test
	public void requestsQueuedFromManyThreadsAtOnceAreAllKept() throws Exception {
		CommManager comm = CommManager.getInstance(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = (ConnectivityManager) comm.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // the workers leave the queue alone
		// pendingThreads is read by reflection; its LOW list must hold every request queued below.
		Map<?, List<?>> pending = ReflectionHelpers.getField(comm, "pendingThreads");
		// Eight threads each queue 20000 requests at once, so 8 × 20000 = 160000 must be kept; any
		// request lost between threads shows as a smaller count.
		Thread[] callers = new Thread[8];
		for (int t = 0; t < callers.length; t++) {
			callers[t] = new Thread(() -> {
				for (int i = 0; i < 20000; i++)
					comm.queueLowRequest("http://update-server.example/", null, CommManager.RequestType.GET, null);
			});
			callers[t].start();
		}
		for (Thread t : callers)
			t.join();
		int queued = pending.get(CommManager.Priority.LOW).size();
		// The queue is emptied and the network restored before asserting, so these requests never
		// reach later tests, whatever the count.
		pending.clear();
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals(160000, queued);
	}

	@Test
	public void updateAlarmPostsNewsForFridayThenTriesTomorrowOnAQuietWeekend() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// the alarm the app set at its start fires
		ShadowAlarmManager.ScheduledAlarm started = alarms.getNextScheduledAlarm();
		assertNotNull(started);
		try {
			// send() fires the alarm's PendingIntent as the system would; a CanceledException
			// becomes an assertion failure.
			started.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// A run has ended once it has set its next alarm.
		assertTrue(idleUntil(() -> alarms.peekNextScheduledAlarm() != null));
		assertEquals(1, shadowOf(notes).getAllNotifications().size());
		assertEquals("ASOT Updated", shadowOf(shadowOf(notes).getAllNotifications().get(0)).getContentTitle());
		// After a run that posted news, the next alarm is Friday at 8:00, later than now and at
		// most a week ahead.
		Calendar next = at(alarms.getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(Calendar.FRIDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, next.get(Calendar.MINUTE));
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		assertTrue(next.getTimeInMillis() <= System.currentTimeMillis() + 7 * 86400000L);

		// run again on a weekend: nothing new, so no notice and another try tomorrow at 8:00
		new AutoUpdateService() {
			@Override
			protected boolean isWeekend() {
				return true;
			}
		}.onReceive(app, new Intent(app, AutoUpdateService.class));
		assertTrue(idleUntil(() -> alarms.peekNextScheduledAlarm() != null));
		// Still one notification: the weekend run found nothing new and posted nothing.
		assertEquals(1, shadowOf(notes).getAllNotifications().size());
		// Compares day of year with tomorrow's; on 31 December both roll over to day 1.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		next = at(alarms.getNextScheduledAlarm().getTriggerAtMs());
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
		assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, next.get(Calendar.MINUTE));
	}

	/**
	 * Turns an alarm's trigger time into a Calendar in the default time zone, so day and hour
	 * checks read local time.
	 */
	static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}
}
