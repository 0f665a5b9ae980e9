/*
 * Checks two things about the home screen: each of the grid's eight cells starts its own screen in
 * cell order, and the marketing dialog shows once, on the eighth launch, and never again after
 * that. Both tests read Robolectric's shadows, which record the activities started and the dialogs
 * shown.
 */
package fm.asot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fm.asot.screens.ASOTSearchScreen;
import fm.asot.screens.Episode550ArtistsScreen;
import fm.asot.screens.Episode550Screen;
import fm.asot.screens.Episode600Screen;
import fm.asot.screens.EpisodesScreen;
import fm.asot.screens.HelpScreen;
import fm.asot.screens.LoveASOTScreen;
import fm.asot.screens.ProfileScreen;

public class HomeTest extends AppTest {

	@Test
	public void gridOpensItsEightScreens() {
		// The array's order is the grid's cell order: position i must start screens[i], so
		// reordering the grid means reordering this list.
		Class<?>[] screens = { EpisodesScreen.class, ASOTSearchScreen.class, Episode550Screen.class, Episode550ArtistsScreen.class,
				Episode600Screen.class, LoveASOTScreen.class, ProfileScreen.class, HelpScreen.class };
		Activity home = launch();
		GridView grid = (GridView) home.findViewById(R.id.asot_buttons_container);
		assertEquals(screens.length, grid.getCount());
		for (int position = 0; position < screens.length; position++) {
			// Clicking with a null view runs only the grid's item listener. Each click queues one
			// started intent, and the next line takes it off the shadow's queue, so clicks and
			// checks must alternate.
			grid.performItemClick(null, position, 0);
			assertEquals(screens[position].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void marketingMessageShowsOnceAfterTheSeventhLaunch() {
		// Seven launches show nothing. The eighth is the first launch that shows the dialog.
		for (int i = 0; i < 7; i++) launch();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Stay in touch", shown.getTitle().toString());
		
		// seen once: the next launch, which the count alone would let show it, does not
		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
