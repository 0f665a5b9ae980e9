/*
 * Gives the splash screen 1.6 seconds of main-looper time, builds the activity it started from the
 * recorded intent, then prints the visible text depth first, expanding each list's adapter row by
 * row.
 */
package fm.asot.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import fm.asot.screens.ASOTSplashScreen;

/**
 * The start command (see README): launches the app as the launcher does, follows the splash
 * screen to the screen it starts and prints what that screen shows.
 */
@RunWith(AppRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(ASOTSplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		for (int i = 0; i < 100; i++) { // the screen fills in from background threads
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				print(list.getAdapter().getView(i, null, list));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		}
	}
}
