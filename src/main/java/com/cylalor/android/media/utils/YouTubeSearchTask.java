/*
 * Background task that looks up a YouTube video id from one or more search strings and passes it
 * to a listener. doInBackground tries each string in turn through getVideoId, using the stored
 * quality preference, and stops at the first non-empty id. onPostExecute then hands the result,
 * which may be null, together with the originating view, to the listener on the UI thread.
 */
package com.cylalor.android.media.utils;

import android.os.AsyncTask;

import com.cylalor.android.media.YouTubeVideoView;
import com.cylalor.android.media.service.IVideoViewListener;
import com.cylalor.apis.YouTubeSearch;

import java.io.IOException;

import org.json.JSONException;

public class YouTubeSearchTask extends AsyncTask<String, Void, String> {
	
	public boolean prefersHiQuality;
	public boolean isHiQuality = false;
	public IVideoViewListener videoViewListener;
	public YouTubeVideoView videoView;
	public YouTubeSearch search;
	
	
	public YouTubeSearchTask(YouTubeVideoView videoView , boolean hiQuality, IVideoViewListener listener) {
		this.videoView = videoView;
		this.prefersHiQuality = hiQuality;
		this.videoViewListener = listener;
		
	}
	
	@Override
	protected String doInBackground(String... title) {

		String videoId = null;
		// Search strings are tried in order as fallbacks; with none given the result is null.
		for (int j = 0; j < title.length; j++) {

			try {
				videoId = getVideoId(title[j]);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty id counts as a miss, so the loop tries the next string.
			if (videoId != null && videoId.length() > 0) {
				break;
			}

		}

		return videoId;

	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		videoViewListener.onSearchPostExecute(result, videoView);
	}
	
	protected boolean wantsHiQuality() {
		return prefersHiQuality;
	}
	
	protected String getVideoId(String searchTerms)
			throws IOException, JSONException {
		// Each lookup replaces the search field, so it holds the last query made.
		search = new YouTubeSearch(searchTerms, wantsHiQuality());
		return search.id;

	}

}
