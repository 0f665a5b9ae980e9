/*
 * Checks where the splash leads: to Home showing the shipped database's counts, or to the
 * no-database screen once a table is gone.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fm.asot.screens.ASOTSplashScreen;
import fm.asot.screens.HomeScreen;
import fm.asot.screens.NoDatabaseScreen;
import fm.asot.sqlite.ASOTDb;

public class StartTest extends AppTest {

	@Test
	public void splashLeadsHomeWithTheShippedCounts() {
		Activity home = launch();
		assertEquals(HomeScreen.class, home.getClass());
		final TextView stats = (TextView) home.findViewById(R.id.home_directory_data);
		assertTrue(idleUntil(() -> stats.getText().length() > 0));
		assertEquals("8 episodes, 30 tracks, 12 artists", stats.getText().toString());
	}

	@Test
	public void splashLeadsToNoDatabaseScreenWhenATableIsMissing() throws Exception {
		Activity splash = Robolectric.buildActivity(ASOTSplashScreen.class).get();
		// The helper is closed before the edit, and reopening it afterwards may throw on the
		// missing table, which is ignored; the next launch must then land on NoDatabaseScreen.
		ASOTDb.getInstance(splash).close();
		editDatabase("DROP TABLE ASOTSets");
		try {
			ASOTDb.getInstance(splash);
		} catch (Exception expected) {
		}
		assertEquals(NoDatabaseScreen.class, launch().getClass());
	}
}
