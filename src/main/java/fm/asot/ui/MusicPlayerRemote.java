/*
 * Drives an on-screen player panel (play, pause and stop buttons, a seek bar, a title and an
 * elapsed/total timestamp) for the music player service's current stream. The host implements
 * RemoteControl to supply the panel's views and its activity, and to receive a callback after each
 * button press or seek. A Timer runs a PlayerTimerTask every second, which moves to the UI thread
 * and calls updateSeekInfo to refresh the timestamp and seek position. Pressing the seek bar
 * cancels the timer; releasing it seeks the stream and restarts the timer. initPlayerInfo
 * re-derives visibility, layout and seek range from the stream state after each action.
 */
package fm.asot.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalor.android.media.SoundCloudStream;
import com.cylalor.utilities.DisplayUtils;

import fm.asot.ASOTApplication;
import fm.asot.R;
import fm.asot.service.MusicPlayerService;

import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerRemote {		
	
	/**
	 * Implemented by the host: findViewById resolves the panel's views, getRemoteContext supplies
	 * the activity used for resources and UI-thread posting, and remoteUpdateContentView receives
	 * layout params for the host content whenever the panel is shown or hidden.
	 */
	public static interface RemoteControl {
		public View findViewById(int id);
		public Activity getRemoteContext();
		public void remoteUpdateContentView(final ViewGroup.LayoutParams params);
		public void onRemoteSeekProgressChanged();
		public void onRemoteClickPlay();
		public void onRemoteClickPause();
		public void onRemoteClickStop();
	};
	
	public RemoteControl remote;
	public PlayerTimerTask playerTimeLapsedTask = null;
	public Timer playerTimeLapsedTimer = null;			
	/**
	 * Captured once at construction and read by initPlayerInfo and updateSeekInfo, while the
	 * button and seek handlers fetch the service again on each call.
	 */
	public MusicPlayerService musicSvc = ASOTApplication.getMusicPlayerService();
	public RelativeLayout musicPlayerContainer;
	public TextView playerNowPlayingTitle;
	public TextView playerTimestamp;
	public ImageButton playButton;
	public ImageButton pauseButton;
	public ImageButton stopButton;
	public SeekBar playerSeekBar;
	
	public MusicPlayerRemote(final RemoteControl context) {
		this.remote = context;
		
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        this.remote.getRemoteContext().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        this.musicPlayerContainer = (RelativeLayout)this.remote.findViewById(R.id.music_player_container);

		this.playButton = (ImageButton)this.remote.findViewById(R.id.music_player_play);
		this.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes playback and posts an ongoing notification, then refreshes the panel so
				// the pause button replaces play.
				ASOTApplication.getMusicPlayerService().resume();
				ASOTApplication.getMusicPlayerService().setOnGoingNotification();
				MusicPlayerRemote.this.initPlayerInfo();				
				MusicPlayerRemote.this.remote.onRemoteClickPlay();
			}			
		});
		
		this.pauseButton = (ImageButton)this.remote.findViewById(R.id.music_player_pause);
		this.pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing only clears the ongoing flag, whereas stop below removes the
				// notification entirely.
				ASOTApplication.getMusicPlayerService().pause();
				ASOTApplication.getMusicPlayerService().clearOnGoingNotification();				
				MusicPlayerRemote.this.initPlayerInfo();		
				MusicPlayerRemote.this.remote.onRemoteClickPause();
			}			
		});
		
		this.stopButton = (ImageButton)this.remote.findViewById(R.id.music_player_stop);
		this.stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ASOTApplication.getMusicPlayerService().stop();
				ASOTApplication.getMusicPlayerService().clearNotification();				
				MusicPlayerRemote.this.initPlayerInfo();
				MusicPlayerRemote.this.remote.onRemoteClickStop();
			}			
		});                
		
        this.playerNowPlayingTitle = (TextView)this.remote.findViewById(R.id.music_player_nowplaying_title);
        this.playerTimestamp = (TextView)this.remote.findViewById(R.id.music_player_timestamp);
        
        this.initPlayerUpdater();
        
        this.playerSeekBar = (SeekBar)this.remote.findViewById(R.id.player_seek_bar);
        this.playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
        	// Kept across callbacks so a new "can't seek" toast cancels the previous one instead
        	// of queueing behind it.
        	Toast currentToast = null;
        	
			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Restores the normal thumb drawable; bounds must be set to its intrinsic size or
				// the thumb may not draw.
				final SeekBar _seekBar = seekBar;
				MusicPlayerRemote.this.remote.getRemoteContext().runOnUiThread(new Runnable() {
					public void run() {
						final Drawable d = MusicPlayerRemote.this.remote.getRemoteContext().getResources().getDrawable(R.drawable.seek_thumb_normal);
						d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
						_seekBar.setThumb(d);
					} // end of run()
				});
        		final int progress = seekBar.getProgress();
        		final SoundCloudStream stream = ASOTApplication.getMusicPlayerService().getPlayer();        		
        		if(stream != null) {
        			// Seeks only when the target lies inside the loaded part (secondary progress)
        			// or the stream allows seeking past it; for example progress 90 with 120
        			// loaded seeks to 90000 ms, while 150 with 120 loaded and no seek-ahead leaves
        			// playback where it is.
        			synchronized(stream) {
        				// seek bar progress is in seconds, the stream seeks in milliseconds
        				final int seekTo = progress * 1000;
        				if(progress < MusicPlayerRemote.this.playerSeekBar.getSecondaryProgress() || stream.canSeekAhead()) {
        					stream.seekTo(seekTo);
        				} // end if
        			} // end synchronized block        			
        		} // end if
        		// The timer was cancelled when the drag began, so it must be restarted here or the
        		// timestamp stops updating.
        		MusicPlayerRemote.this.remote.onRemoteSeekProgressChanged();
        		MusicPlayerRemote.this.initPlayerUpdater();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				final SeekBar _seekBar = seekBar;
				MusicPlayerRemote.this.remote.getRemoteContext().runOnUiThread(new Runnable() {
					public void run() {
						final Drawable d = MusicPlayerRemote.this.remote.getRemoteContext().getResources().getDrawable(R.drawable.seek_thumb_pressed);
						d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
						_seekBar.setThumb(d);
					} // end of run()
				});
				// Stops the periodic updates during the drag so updateSeekInfo does not move the
				// thumb away from the user's finger.
				MusicPlayerRemote.this.killPlayerTimeLapsedTask();
				MusicPlayerRemote.this.killPlayerTimeLapsedTimer();				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are checked; when a seek would be refused, a toast is shown and
				// the thumb snaps back to the current playback position in seconds, for example
				// 61500 ms gives 61.
				if(fromUser) {
	        		final int seekProgress = progress;
	        		final int totalLoaded = seekBar.getSecondaryProgress();
	        		final SoundCloudStream stream = ASOTApplication.getMusicPlayerService().getPlayer();        		
	        		boolean didSeek = stream != null && (seekProgress < totalLoaded || stream.canSeekAhead()); 					
		    		if(!didSeek) {
		    			MusicPlayerRemote.this.remote.getRemoteContext().runOnUiThread(new Runnable() { 		        			
		        			public void run() {		        					        				
		        				if(currentToast != null) {
		        					currentToast.cancel();		        				
		        				} // end if		        			
		        				currentToast = Toast.makeText(MusicPlayerRemote.this.remote.getRemoteContext(), "Sorry. Can't seek ahead in this stream.", Toast.LENGTH_LONG);		        			
		        				currentToast.show();				
		        			} // end of run()
		        		});
		    			// With no stream the toast is still shown, but the thumb is left where it
		    			// was dragged.
		    			if(stream != null) {
		    				seekBar.setProgress(stream.getPlayer().getCurrentPosition() / 1000);
		    			} // end if
		    		} // end if									
				} // end if
			} // end of onProgressChanged()
		});
        
        this.initPlayerInfo();
        
        this.playerNowPlayingTitle.requestFocus();
	}	
	
	/**
	 * Builds a new task on each call; the Timer is reused if one exists, and otherwise created,
	 * which is needed after killPlayerTimeLapsedTimer because a cancelled Timer accepts no new
	 * tasks. The first run is immediate, then every 1000 ms.
	 */
	public PlayerTimerTask initPlayerUpdater() {
		this.playerTimeLapsedTask = new PlayerTimerTask();		
		synchronized(this.playerTimeLapsedTask) {
			if(this.playerTimeLapsedTimer == null) 
				this.playerTimeLapsedTimer = new Timer();		
			this.playerTimeLapsedTimer.schedule(this.playerTimeLapsedTask, 0, 1000);
		} // end synchronized block
    	return this.playerTimeLapsedTask;
    }
	
	/**
	 * Refreshes the panel from the stream: playing or paused shows the container, seek bar and
	 * stop button and gives the host content a -15 dip top margin (on a 2.0 density display that
	 * is -30 px); any other state hides them and zeroes the margin.
	 */
	public void initPlayerInfo() {
		
		if(this.musicSvc != null) {
			SoundCloudStream p = this.musicSvc.getPlayer();
			if(p != null) {			
				LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);		
				if(p.isPlayingOrPaused()) {
					this.musicPlayerContainer.setVisibility(View.VISIBLE);
					this.playerSeekBar.setVisibility(View.VISIBLE);
					this.stopButton.setVisibility(View.VISIBLE);				
					float sizeInDip = -15;
					int margin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDip, this.remote.getRemoteContext().getResources().getDisplayMetrics()));
					mlp.setMargins(0, margin, 0, 0);				
				} else {
					this.musicPlayerContainer.setVisibility(View.GONE);
					this.playerSeekBar.setVisibility(View.GONE);
					this.stopButton.setVisibility(View.GONE);
					mlp.setMargins(0, 0, 0, 0);				
				} // end if/else
				this.remote.remoteUpdateContentView(mlp);
				
				// The player reports milliseconds; the bar, like updateSeekInfo, counts seconds.
				if(p.isPlaying()) {
					// Seconds, matching the seek bar; a 245000 ms duration gives a max of 245.
					int duration  = p.getPlayer().getDuration() / 1000; 
			        int current = p.getPlayer().getCurrentPosition() / 1000;
			        this.playerSeekBar.setMax(duration);
			        this.playerSeekBar.setProgress(current);
				} // end if
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
			            RelativeLayout.LayoutParams.WRAP_CONTENT);
			    // These margins are raw pixels, not dips.
			    lp.setMargins(5, 8, 5, 8);
			    
			    // Chooses buttons from the underlying MediaPlayer: while it plays, pause is shown,
			    // otherwise play; the stop button is then placed to the right of whichever is
			    // visible.
			    if(p.getPlayer().isPlaying()) {
					this.playButton.setVisibility(View.GONE);
					this.pauseButton.setVisibility(View.VISIBLE);
					lp.addRule(RelativeLayout.RIGHT_OF, this.pauseButton.getId());					
				} else {
					this.playButton.setVisibility(View.VISIBLE);
					this.pauseButton.setVisibility(View.GONE);
					lp.addRule(RelativeLayout.RIGHT_OF, this.playButton.getId());
				} // end if/then/else
			    
			    this.stopButton.setLayoutParams(lp);
			    
				this.playerNowPlayingTitle.setText(p.getTitle());
				
			} // end if
		} // end if
				
		// Runs even when there is no service or stream, in which case updateSeekInfo also does
		// nothing.
		this.updateSeekInfo(false);
	}	
	
	/**
	 * Synchronized so timer-driven and direct calls do not interleave. Positions are converted
	 * from milliseconds to whole seconds, so 125400 ms becomes 125.
	 */
	public synchronized void updateSeekInfo(boolean isThread) {
    	if(this.musicSvc != null) {    		
    		SoundCloudStream p = this.musicSvc.getPlayer();
    		if(p != null) {
    			if(p.isPlayingOrPaused()) {    			
	    			int current = p.getPlayer().getCurrentPosition() / 1000;
					int duration = p.getPlayer().getDuration() / 1000;
	    			String currentString = DisplayUtils.duration(current);
					String durationString = DisplayUtils.duration(duration);
					if(this.playerTimestamp != null && currentString != null && durationString != null) {
						// Shows the current time above the total time on two lines.
						this.playerTimestamp.setText(String.format("%s\n%s", currentString, durationString));
					} // end if	    			
					// While the stream is seeking, the bar is left alone so it does not jump back
					// to the old position.
					if(!p.isSeeking()) {
						this.playerSeekBar.setProgress(current);					
						// A zero duration is skipped so an unknown length does not shrink the
						// bar's range to nothing.
						if(duration > 0 && this.playerSeekBar.getMax() != duration) { // only set the max if needed
							this.playerSeekBar.setMax(duration);
						} // end if
					} // end if					
    			} else {        				 
    				if(!p.isSeeking())
    					this.playerSeekBar.setProgress(0);				
        		} // end if/else
    		} // end if
    	} // end if
		
    } // end of updateSeekInfo()
	
	/**
	 * Restarts the one-second updates and refreshes the panel once the stream has finished
	 * seeking.
	 */
	public void onSeekComplete() {		
		this.initPlayerUpdater();
		this.initPlayerInfo();
	} // end of onSeekComplete()

	/**
	 * At end of playback the notification is removed, the panel refreshed, and both task and timer
	 * cancelled so no updates run until initPlayerUpdater is called again.
	 */
	public void onPlayerCompletion() {
		ASOTApplication.getMusicPlayerService().clearNotification();
		this.initPlayerInfo();
		this.killPlayerTimeLapsedTask();
		this.killPlayerTimeLapsedTimer();	
	} // end of onPlayerCompletion()
	
	public void onPlayerPlaying(MediaPlayer mp) {
		// Sets the max from the MediaPlayer's millisecond duration; initPlayerInfo, called next,
		// sets it in seconds when the stream reports playing.
		this.playerSeekBar.setMax(mp.getDuration());
		this.initPlayerInfo();
		this.playerNowPlayingTitle.requestFocus();
	} // end of onPlayerPlaying()	
	
	/**
	 * Restarts the one-second updates on return to the foreground.
	 */
	public void onResume() {
		if(this.playerNowPlayingTitle != null)
			this.playerNowPlayingTitle.requestFocus();
		this.initPlayerUpdater();
	} // end of onResume()
	
	public void onDestroy() {
		this.killPlayerTimeLapsedTask();
		this.killPlayerTimeLapsedTimer();
	} // end of onDestroy()	
	
	/**
	 * Nulls the field after cancelling so a second call does nothing.
	 */
	public void killPlayerTimeLapsedTask() {
		if(this.playerTimeLapsedTask != null) {
			this.playerTimeLapsedTask.cancel();
			this.playerTimeLapsedTask = null;
		} // end if
	} // end of killPlayerTimeLapsedTask()
	
	/**
	 * Nulling here makes the next initPlayerUpdater create a fresh Timer, since a cancelled Timer
	 * cannot schedule tasks.
	 */
	public void killPlayerTimeLapsedTimer() {
		if(this.playerTimeLapsedTimer != null) {
			this.playerTimeLapsedTimer.cancel();
			this.playerTimeLapsedTimer = null;
		} // end if
	} // end of killPlayerTimeLapsedTimer()
	
	/**
	 * Runs on the Timer's background thread, so it posts updateSeekInfo to the UI thread, where
	 * views may be changed.
	 */
	public class PlayerTimerTask extends TimerTask {
		public void run() {
			MusicPlayerRemote.this.remote.getRemoteContext().runOnUiThread(new Runnable() {
				public void run() {
					MusicPlayerRemote.this.updateSeekInfo(true);				
				} // end of run()
			});
		}
	} // end of PlayerTimerTask class

}
