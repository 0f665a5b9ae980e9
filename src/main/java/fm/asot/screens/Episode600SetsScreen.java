/*
 * Reuses the whole live-sets screen, overriding only the getters the parent calls during setup and
 * playback: layout, sets query, title, episode index and number, analytics name, notification
 * target class and background.
 */
package fm.asot.screens;

import android.os.Bundle;

import fm.asot.R;

public class Episode600SetsScreen extends Episode550SetsScreen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentView() {
		return R.layout.episode_600_sets;
	}

	@Override
	protected String getSetsQuery() {
		// Must agree with getEpisodeIndex and getEpisodeNumber below, which feed the stats
		// queries.
		return "SELECT S.pk, S.time, S.streamURLs, A.artistName, A.state, A.beatportURL, E.city, E.country, E.date, E.venue FROM ASOTSets as S, ASOT550Artists as A, ASOTEvents as E WHERE S.eventIndex = E.pk AND S.artist550Index = A.pk AND S.episodeIndex = 1094 AND E.episode = 600 ORDER BY E.pk ASC";
	}
	
	@Override
	protected int getTitleStringResourceID() {
		return R.string.asot_600_sets_title;
	}

	@Override
	protected Integer getEpisodeIndex() {
		return 1094;
	}

	@Override
	protected Integer getEpisodeNumber() {
		return 600;
	}
	
	@Override
	protected String getScreenName() {
		return "Episode_600_LiveSets";
	}

	@Override
	protected Class getThisClass() {		
		return Episode600SetsScreen.class;
	}

	@Override
	protected int getBackground() {
		return R.drawable.asot600_bg;
	}
}
