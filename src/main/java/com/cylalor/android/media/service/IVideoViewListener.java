package com.cylalor.android.media.service;

import com.cylalor.android.media.YouTubeVideoView;
import com.cylalor.android.media.model.Track;

/**
 * Callbacks raised for a YouTubeVideoView; each passes that view back as videoView.
 */
public interface IVideoViewListener {
	void onPrepared(Track thisTrack, YouTubeVideoView videoView);
	void onComplete(Track thisTrack, YouTubeVideoView videoView);
	public void onError(Track thisTrack, YouTubeVideoView videoView);
	/**
	 * result is the id from YouTubeSearchTask, possibly null or empty.
	 */
	public void onSearchPostExecute(String result, YouTubeVideoView videoView);
}
