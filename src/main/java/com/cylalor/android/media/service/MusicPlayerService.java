/*
 * Abstract bound service that owns one SoundCloudStream player and keeps it under its own control.
 * onCreate builds the player and registers a phone-call listener, which pauses playback while a
 * call is ringing or active and resumes it afterwards. Public control methods forward to the
 * player only while it exists. createNotification puts the service in the foreground with a
 * notification that is dropped again when a track completes. Clients reach the instance through
 * the binder returned from onBind, and subclasses supply only the notification icon.
 */
package com.cylalor.android.media.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cylalor.android.media.SoundCloudStream;

public abstract class MusicPlayerService extends Service {
	/**
	 * Fixed id passed to startForeground, so each new notification replaces the one already shown.
	 */
	public static int MUSIC_PLAYER_NOTIFICATION = 2526;
	
	private IBinder myBinder = new MyBinder();
	SoundCloudStream player;
	String trackID;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	
	NotificationManager notificationsManager;
	Notification currentNotification;
	
	@Override
	public void onCreate() {
		super.onCreate();
				
		// The player must exist before the call hooks are registered, because their callback
		// checks it.
		initMusicPlayer();
		initMusicPlayerHooks();
		
		notificationsManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
	}
	
	public void createNotification(CharSequence notificationTitle, String notificationText, Class activityClass, boolean isOnGoing) {
		currentNotification = new Notification(getNotificationIcon(), notificationText, System.currentTimeMillis());
		// make sure the default sound is not used
		currentNotification.defaults |= Notification.DEFAULT_SOUND;
		// The OR sets the sound bit and the XOR then flips it back off, so it ends up cleared
		// whatever its earlier state.
		currentNotification.defaults ^= Notification.DEFAULT_SOUND;
		
		if (isOnGoing) {
			currentNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		
		// When clicked, launch
		Intent intent = new Intent(MusicPlayerService.this,
				activityClass);

		// Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update one PendingIntent
		// instead of creating new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(
				MusicPlayerService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// set the notification info
		currentNotification.setLatestEventInfo(this, notificationTitle,
				notificationText, contentIntent);
		
		startForeground(MUSIC_PLAYER_NOTIFICATION, currentNotification);
	}

	abstract protected int getNotificationIcon();
	
	/**
	 * Only changes the flags on the stored Notification object; nothing here posts it again.
	 */
	public void clearOnGoingNotification() {
		if (getNotification()!=null) {
			getNotification().flags &= ~Notification.FLAG_ONGOING_EVENT;
		}
	}
	
	public void setOnGoingNotification() {
		if (getNotification()!=null) {
			getNotification().flags |= Notification.FLAG_ONGOING_EVENT;
		}
	}
	
	public Notification getNotification() {
		return currentNotification;
	}
	
	public void clearNotification() {
		
		if (currentNotification != null) {
			// Removes the foreground notification, but currentNotification keeps its reference, so
			// later flag changes still find it.
			stopForeground(true);
			
		}
	}
	protected void initMusicPlayerHooks() {
	    // Get the telephony manager
	    telephonyManager =
	      (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    //Create a new PhoneStateListener
	    phoneStateListener = new PhoneStateListener() {
	      @Override
	      public void onCallStateChanged(int state, String incomingNumber) {
	        switch (state) {
	          case TelephonyManager.CALL_STATE_IDLE:
	        	  // Resumes only a pause made by this listener, so a pause chosen by the user
	        	  // stays in place after the call.
	        	  if (player != null && player.wasPausedProgramatically())
	        		  resumeProgramatically();
	        	  
	        	  break;
	          case TelephonyManager.CALL_STATE_OFFHOOK:
	          case TelephonyManager.CALL_STATE_RINGING:
	        	  // Pauses only when audio is actually playing, so the idle branch has something
	        	  // to resume.
	        	  if (player != null && player.isPlaying()) {
	        		  pauseProgrammatically(); 
	        	  }
	            break;
	          default:
	            break;
	        }
	      }
	    };
	    // Register the listener with the telephony manager
	    int phoneStateEvents = PhoneStateListener.LISTEN_CALL_STATE;
	    if (telephonyManager != null)
	    	telephonyManager.listen(phoneStateListener, phoneStateEvents);
	}
	
	
	public void initMusicPlayer() {
		player = new SoundCloudStream(this);
		player.setCompleteListener(new SoundCloudStream.ICompleteListener() {

			@Override
			public void onPlayerCompletion() {
				// Clears the foreground notification once the stream reports the end of the track.
				clearNotification();
				
			}

			
			
		});
		
	}

	public class MyBinder extends Binder {
		public MusicPlayerService getService() {
			return MusicPlayerService.this;
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (telephonyManager != null) {
			// LISTEN_NONE unregisters the call listener so it stops calling into this service
			// after destruction.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (player != null) {
			// Stops and releases the stream player, so no audio outlives the service.
			player.destroy();
			player = null;
		}
	}
	
	
	
	
	
	public void playTrack(String trackID, SoundCloudStream.TrackFetchCallback callback) {
		// The id is recorded even when there is no player, so getTrackID can report a track that
		// never started.
		this.trackID = trackID;
		
		if (player != null) {
			player.playTrack(trackID, callback);
			
		}
	}
	
	public String getTrackID() {
		return trackID;
	}
	
	public SoundCloudStream getPlayer() {
		if (player != null)
			return player;
		
		return null;
	}
	
	public void pause() {
		if (player != null)
			player.pause();
	}
	
	
	public void pauseProgrammatically() {
		if (player != null)
			player.pauseProgramatically();
	}
	
	
	
	
	public void start() {
		if (player != null) {
			player.start();
		}
	}
	
	
	
	
	public void restart() {
		if (player != null) {
			player.restart();
		}
	}
	
	
	public void resumeProgramatically() {
		if (player != null) {
			player.resumeProgramatically();
		}
	}
	
	
	public void resume() {
		if (player != null) {
			player.resume();
		}
	}
	
	
	public void stop() {
		// Cleared before stopping so getTrackID reports no current track from this point on.
		trackID = null;
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return myBinder;
	}
}
