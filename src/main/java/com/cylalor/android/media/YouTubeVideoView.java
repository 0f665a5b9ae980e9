/*
 * Wraps a YouTube player view so that a Track can be looked up and played. initYouTubePlayer
 * checks that the YouTube service is present and asks the view to initialize, with this object as
 * the callback. onInitializationSuccess keeps the player and, if a track is set, starts a
 * YouTubeSearchTask on search strings built from the track. loadPlayerWithVideo then hands an id
 * to the player, and the playback and state callbacks report errors and completion to the
 * IVideoViewListener. The isReiniting flag, set by reinit, makes the next loaded video play at
 * once instead of only being cued.
 */
package com.cylalor.android.media;

import android.content.Context;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.cylalor.android.media.model.Track;
import com.cylalor.android.media.service.IVideoViewListener;
import com.cylalor.android.media.utils.YouTubeSearchTask;
import com.cylalor.logging.Logger;

public class YouTubeVideoView implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlaybackEventListener,
		YouTubePlayer.PlayerStateChangeListener {
	
	/**
	 * Passed to YouTubePlayerView.initialize in initYouTubePlayer.
	 */
	static final String YOUTUBE_API_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
	public YouTubeSearchTask youtubeTask;
	IVideoViewListener videoViewListener = null;
	public YouTubePlayerView playerView;
	public YouTubePlayer player;
	public enum YouTubeInit { OK, NETWORK_ERROR, SERVICE_ISSUE, NOCLUE};

	public Track track = null;
	public String[] searchTitles = null;
	public String youtubeID = null;
	public boolean prefersHiQuality = true;
	

	/**
	 * Set by reinit and cleared after one load or on a player error, so only the next video loads
	 * straight into playback.
	 */
	protected boolean isReiniting = false;
	protected Context ctx = null;
	
	private final static Logger L = Logger.getLogger(YouTubeVideoView.class);
	
	public YouTubeVideoView(Context context) {
		super();
		ctx  = context;
	}
	
	
    /**
     * OK only means initialize was requested; success or failure arrives later through
     * onInitializationSuccess or onInitializationFailure. Any result not matched below, such as an
     * invalid key, stays NOCLUE.
     */
    public YouTubeVideoView.YouTubeInit initYouTubePlayer(YouTubePlayerView playerView) {
    	YouTubeInit initialized = YouTubeInit.NOCLUE;
    	YouTubeInitializationResult youtubePlayerAPI = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(ctx);    	      
    	if( YouTubeInitializationResult.SUCCESS.equals( youtubePlayerAPI ))
    	{  
    		playerView.initialize(YOUTUBE_API_DEVELOPER_KEY,
    				this); 
    		initialized = YouTubeInit.OK;
    	}
    	else if( YouTubeInitializationResult.CLIENT_LIBRARY_UPDATE_REQUIRED.equals(youtubePlayerAPI))
    	{
    		// Client library update required; reported as NOCLUE
    	}
    	else if( YouTubeInitializationResult.NETWORK_ERROR.equals(youtubePlayerAPI))
    	{
    		// Network error; this error could be transient
    		initialized = YouTubeInit.NETWORK_ERROR;
    	}
    	else if( YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED.equals(youtubePlayerAPI) 
				|| YouTubeInitializationResult.SERVICE_DISABLED.equals(youtubePlayerAPI) 
				|| YouTubeInitializationResult.SERVICE_MISSING.equals(youtubePlayerAPI))    	
    	{
    		initialized = YouTubeInit.SERVICE_ISSUE;
    	}
    	return initialized;
    }
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		// A restored player is not stored or set up again here.
		if( wasRestored == false )
		{
			this.player = player;
			if( track != null )
			{
				// The search starts before the listeners are attached; the search task runs
				// asynchronously.
				initVideoViewWithTrack(track);
				player.setPlaybackEventListener(this);
				player.setPlayerStateChangeListener(this);
				player.setShowFullscreenButton(true);
			}
		}
	}


	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		if( videoViewListener != null )
		{
			L.debug("Error: "+result.isUserRecoverableError()+","+result.toString());
			// The error is reported only when a listener was given through the four-argument
			// constructor.
			videoViewListener.onError(track, this);
		}
	}


	public YouTubeVideoView(Context context, Track track, boolean prefersHidef, IVideoViewListener videoViewListener) {
		this(context);
		this.prefersHiQuality  = prefersHidef;
		this.videoViewListener  = videoViewListener;
		this.track = track;
	}
	
	/**
	 * Flags the next load to play straight away, then runs the same search as the first
	 * initialization.
	 */
	public void reinit(Track track)
	{
		isReiniting  = true;
		this.track = track;
		initVideoViewWithTrack(track);
	}
	
	public Track getTrack()
	{
		return this.track;
	}
	
	public YouTubeSearchTask getTask()
	{
		return this.youtubeTask;
	}
	
	public void initVideoViewWithTrack(Track track)
	{	
		String search1 = track.artist+" - "+track.track;
		String search2 = track.artist+" - "+track.track+" - "+track.label;
		// The two searches are, for example, "Artist - Title" and "Artist - Title - Label"; a null
		// field appears as the text "null".
		searchTitles =  new String[] { search1, search2 };
					
		// Only one search runs at a time; starting a new track cancels the search for the previous
		// one.
		if( youtubeTask != null )
			youtubeTask.cancel(true);
		youtubeTask = new YouTubeSearchTask(this, prefersHiQuality, videoViewListener);
		youtubeTask.execute(new String[] { search1, search2 });											
	}	  
	
		    	
	public YouTubePlayer getPlayer() {
		return player;
	}


	/**
	 * Returns false and does nothing while no player exists, such as before initialization or
	 * after stopPlayback. The listener is told the video is prepared as soon as it is loaded or
	 * cued.
	 */
	public boolean loadPlayerWithVideo(String id) {		
		boolean hasPlayer = false;
		if( this.player != null )
		{
			if(  this.isReiniting)
			{				
				this.isReiniting = false;
				this.player.loadVideo(id);				
			}
			else
			{
				this.player.cueVideo(id);	
			}

			if( videoViewListener != null )
				videoViewListener.onPrepared(track, this );

			hasPlayer = true;
		}
		
		return hasPlayer;
	}
	public boolean isPlaying()
	{
		if( this.player != null )
			return player.isPlaying();
		return false;
	}
	public int getDuration()
	{
		if( this.player != null )
			return player.getDurationMillis();
		// -1 stands for no player; callers must not treat it as a length.
		return -1;
	}
	public void stopPlayback() {
		// Releasing frees the player, and nulling it makes every other player method here a no-op
		// until a new initialization succeeds.
		if( this.player != null )
			player.release();	
		this.player = null;
	}
	public void seekTo(int msec) {
		if( this.player != null )
			player.seekToMillis(msec);
	}
	public int getCurrentPosition() {
		if( this.player != null )
			return player.getCurrentTimeMillis();
		return -1;
	}
	public void start() {
		if( this.player != null )
			player.play();		
	}
	
	@Override
	public void onBuffering(boolean arg0) {
		
	}
	@Override
	public void onPaused() {
		
	}
	@Override
	public void onPlaying() {
		
	}
	@Override
	public void onSeekTo(int arg0) {
		
	}
	@Override
	public void onStopped() {
		
	}
	@Override
	public void onAdStarted() {
		
	}
	@Override
	public void onError(YouTubePlayer.ErrorReason arg0) {
		// The reinit flag is only cleared when a listener exists, so without one a failed reinit
		// still makes the next load play immediately.
		if( videoViewListener != null )
		{
			videoViewListener.onError(track, this);
			if( this.isReiniting )
				this.isReiniting = false;
		}
	}
	@Override
	public void onLoaded(String arg0) {
		
	}
	@Override
	public void onLoading() {
		
	}
	@Override
	public void onVideoEnded() {
		if( videoViewListener != null )
			videoViewListener.onComplete(track, this);	
	}
	@Override
	public void onVideoStarted() {
		
	}   
}
