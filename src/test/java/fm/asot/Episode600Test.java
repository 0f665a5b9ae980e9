/*
 * Robolectric tests for the episode 600 section. Home position 4 opens a hub whose venues button
 * leads to a campaign screen holding both a venues list and a list of campaigns. Follower counts
 * for the campaigns are fetched after the screen opens; the screen then re-sorts the list by
 * followers and writes a total into the stat line. Other tests cover a campaign with no count, an
 * unreadable count that raises an error dialog, and a run with no network.
 */
package fm.asot;

import static fm.asot.Episode550Test.hasBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.cylalor.comm.CommManager;

import fm.asot.list.CampaignsAdapter;
import fm.asot.list.EventsAdapter;
import fm.asot.screens.ASOT600CampaignScreen;
import fm.asot.screens.Episode600Screen;
import fm.asot.screens.Episode600SetsScreen;

public class Episode600Test extends AppTest {

	/**
	 * The venues button leads to ASOT600CampaignScreen, which carries the venues and the campaigns
	 * together.
	 */
	static Activity campaignScreen(Activity hub) {
		hub.findViewById(R.id.venues_600_button).performClick();
		return followTo(hub);
	}

	@Test
	public void hubOpensSetsAndCampaignScreens() {
		Activity hub = fromHome(4);
		assertEquals(Episode600Screen.class, hub.getClass());
		hub.findViewById(R.id.sets_600_button).performClick();
		assertEquals(Episode600SetsScreen.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.venues_600_button).performClick();
		assertEquals(ASOT600CampaignScreen.class, followTo(hub).getClass());
	}

	@Test
	public void venuesPageListsTheVenuesAndOpensTheirWebsites() {
		Activity campaign = campaignScreen(fromHome(4));
		ListView list = (ListView) campaign.findViewById(R.id.list_venues);
		assertEquals(4, list.getCount());
		View first = list.getChildAt(0);
		assertEquals("Selvar Garden Stage", text(first, R.id.events_list_item_venue));
		assertEquals(View.VISIBLE, first.findViewById(R.id.events_list_item_venue).getVisibility());
		// Iceland has no flag
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.flag_image).getVisibility());
		// a row that showed a date it could not read shows the next row's date again
		TextView date = (TextView) first.findViewById(R.id.events_list_item_date);
		// The first row's date view is given a map whose date cannot be parsed. Row 0 is then
		// rebound with that same view passed as convertView, so the test exercises reuse of the
		// TextView.
		EventsAdapter.setDateOnTextView(date, new HashMap<String, Object>(Map.of("date", "TBA")), "date");
		list.getAdapter().getView(0, first, list);
		assertEquals(View.VISIBLE, date.getVisibility());

		// Row 2 opens its venue's website through ACTION_VIEW.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent browser = shadowOf(campaign).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/asot600/porto-lume", browser.getDataString());
	}

	@Test
	public void campaignsSortedByFollowersWithTheTotalAndTwitterLinks() {
		Activity campaign = campaignScreen(fromHome(4));
		final TextView stat = (TextView) campaign.findViewById(R.id.campaigns_stat);
		// The stat line only gains its "followers" part once the counts have arrived, so the test
		// waits for that text.
		assertTrue(idleUntil(() -> stat.getText().toString().contains("followers")));
		// 26733 + 18450 + 9120 + 4408
		assertEquals("4 campaigns, 58,711 followers", stat.getText().toString());

		final ListView list = (ListView) campaign.findViewById(R.id.list_campaigns);
		// The list is re-sorted after the counts arrive, so the test waits until the campaign with
		// the most followers is on top.
		assertTrue(idleUntil(() -> "Porto Lume".equals(text(list.getChildAt(0), R.id.campaign_location))));
		String[] handles = { "@asot600_portolume", "@asot600_selvar", "@asot600_cedra", "@asot600_reykjanor" };
		for (int i = 0; i < handles.length; i++) {
			// Positions are shown counting from 1, while the list indexes count from 0.
			assertEquals(Integer.toString(i + 1), text(list.getChildAt(i), R.id.campaign_position));
			assertEquals(handles[i], text(list.getChildAt(i), R.id.campaign_handle));
		}
		assertEquals("26,733", text(list.getChildAt(0), R.id.campaign_followers_count));
		final ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.campaign_thumbnail);
		assertTrue(idleUntil(() -> hasBitmap(picture)));
		// a campaign without a handle, shown in a recycled row, shows no handle
		((CampaignsAdapter) list.getAdapter()).getItems().get(3).put("handle", "");
		assertEquals("", text(list.getAdapter().getView(3, list.getChildAt(0), list), R.id.campaign_handle));

		// Tapping a campaign opens its Twitter page. The @ shown on screen does not appear in the
		// link.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent twitter = shadowOf(campaign).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://www.twitter.com/asot600_selvar", twitter.getDataString());
	}

	static void addCampaign(String location, String handle) {
		// Adds a campaign row holding only a location and a handle, using AppTest's editDatabase
		// with bound parameters.
		editDatabase("INSERT INTO ASOT600Campaigns (location, handle) VALUES (?, ?)", location, handle);
	}

	@Test
	public void aCampaignWithoutFollowersGoesLastAndAnUnreadableCountShowsTheError() {
		Activity hub = fromHome(4);
		// followers.tsv has no entry for this handle
		addCampaign("Aldmere", "asot600_aldmere");
		Activity campaign = campaignScreen(hub);
		final TextView stat = (TextView) campaign.findViewById(R.id.campaigns_stat);
		assertTrue(idleUntil(() -> stat.getText().toString().contains("followers")));
		// The campaign count rises to 5, but the total stays at 58,711 because the new handle has
		// no followers. The sort places it last, at position 4.
		assertEquals("5 campaigns, 58,711 followers", stat.getText().toString());
		ListView list = (ListView) campaign.findViewById(R.id.list_campaigns);
		assertEquals("Porto Lume", ((Map<?, ?>) list.getItemAtPosition(0)).get("location"));
		assertEquals("Aldmere", ((Map<?, ?>) list.getItemAtPosition(4)).get("location"));

		// the service gives this handle's count as a word
		addCampaign("Brenmoor", "asot600_brenmoor");
		// Opening the campaign screen again reloads the campaigns, now including the handle whose
		// count cannot be read.
		campaign = campaignScreen(hub);
		// The error dialog appears only after the fetch finishes, so the test waits for it.
		assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(campaign.getString(R.string.error_updating_twitter_data_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void withoutNetworkCampaignsStayInPlaceWithAToast() {
		Activity hub = fromHome(4);
		// The connection check asks the context the app's CommManager was first made with.
		ConnectivityManager cm = (ConnectivityManager) CommManager.getInstance(RuntimeEnvironment.getApplication())
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved so the finally block can put it back for later tests.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			Activity campaign = campaignScreen(hub);
			assertEquals(campaign.getString(R.string.cant_fetch_twitter_info), ShadowToast.getTextOfLatestToast());
			// Without counts, the stat line shows only the number of campaigns. The list keeps its
			// stored order, with Cedra first and no follower figures shown.
			assertEquals("4 campaigns", ((TextView) campaign.findViewById(R.id.campaigns_stat)).getText().toString());
			ListView list = (ListView) campaign.findViewById(R.id.list_campaigns);
			assertEquals("Cedra", text(list.getChildAt(0), R.id.campaign_location));
			assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.campaign_followers_count).getVisibility());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}
}
