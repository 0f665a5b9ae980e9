/*
 * Refreshes the local episode database from a remote server on a weekly alarm and then sets the
 * next alarm. When the alarm fires, onReceive stores the context and notification manager and
 * calls performUpdate, which hands UpdateDatabase a listener. UpdateDatabase sends the largest
 * stored primary key of five tables and runs each line of the reply as SQL in one transaction. The
 * listener reports the outcome through reschedule, which sets the next alarm, and through
 * showUpdatedNotification when statements ran. mContext must be set before performUpdate because
 * the listener's getContext returns it.
 */
package fm.asot.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cylalor.comm.CommManager;
import com.cylalor.comm.CommResponse;
import com.cylalor.comm.ICommCaller;
import com.cylalor.sqlite.DatabaseUtils;

import fm.asot.R;
import fm.asot.screens.HomeScreen;
import fm.asot.sqlite.ASOTDb;
import fm.asot.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;

/**
 * This class will handle just updating the episodes tables. This will happen
 * every Friday at 8:00 am by default.
 */
public class AutoUpdateService extends BroadcastReceiver {
	
	protected static final String UPDATE_DATABASE_URL = "https://update-server.example/app/_update_database";

	
	protected static boolean DEBUGGING = false;
	
	public static int AUTO_UPDATE_NOTIFICATION = 8888;
	
    public void onReceive(Context context, Intent intent)
    {
    	// Both fields are set before the update starts because the listener and showNotification
    	// read them.
    	mContext = context;
    	mNotificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	performUpdate();
    }
    

    /**
     * Schedules this receiver to be triggered at the given wall-clock time
     * (msec).
     */
    public static void schedule(Context ctx, long msec) {
      Log.d("ASOT-UpdateHandler", "Scheduling next update --> " + msec);
      Intent monitor = new Intent(ctx, AutoUpdateService.class);
      // Request code 0 with the same explicit intent yields the same PendingIntent each time, so a
      // new alarm replaces any pending one rather than adding a second.
      PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, monitor, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarms = (AlarmManager) ctx
    		  .getSystemService(Context.ALARM_SERVICE);
      // RTC does not wake the device; if the device is asleep at that time, the alarm is delivered
      // when it next wakes.
      alarms.set(AlarmManager.RTC, msec, sender);
    }

    /**
     * Schedules the next update for the coming Friday at 8:00 am.
     */
    public static void schedule(Context ctx) {
    	// On a Friday, nextDayOfWeek returns the following Friday, so a run on Friday aims a week
    	// ahead.
    	Calendar friday8am = nextDayOfWeek(Calendar.FRIDAY);
    	friday8am.set(Calendar.HOUR_OF_DAY, 8);
    	friday8am.set(Calendar.MINUTE, 0);
    	friday8am.set(Calendar.SECOND, 0);
    	friday8am.set(Calendar.MILLISECOND, 0);

    	long after24hrs = friday8am.getTimeInMillis();
    	
    	// DEBUGGING replaces the Friday time with ten seconds from now.
    	if ( DEBUGGING ) {
    		after24hrs = Calendar.getInstance().getTimeInMillis() + 10000;
    	}
    	
    	schedule(ctx, after24hrs);
    }
    
    /**
     * Returns now moved forward one to seven days to the given weekday, keeping the current time
     * of day; for example, on Wednesday (4) for Friday (6) diff is 2, on Saturday (7) diff is -1
     * plus 7 gives 6, and on Friday itself 0 becomes 7.
     */
    public static Calendar nextDayOfWeek(int dow) {
		  Calendar date = Calendar.getInstance();
		  int diff = dow - date.get(Calendar.DAY_OF_WEEK);
		  if (diff <= 0) diff += 7;
		  date.add(Calendar.DAY_OF_MONTH, diff);
		  return date;
    }
    
    /**
     * Set only in onReceive; reschedule schedules nothing while it is null.
     */
    Context mContext;
    /**
     * Sets 8:00 today first and then adds a day, so the result is tomorrow at 8:00 whatever the
     * current hour.
     */
    protected void scheduleForTomorrow() {
    	Calendar tomorrow8am = Calendar.getInstance();
    	tomorrow8am.set(Calendar.HOUR_OF_DAY, 8);
    	tomorrow8am.set(Calendar.MINUTE, 0);
    	tomorrow8am.set(Calendar.SECOND, 0);
    	tomorrow8am.set(Calendar.MILLISECOND, 0);
    	tomorrow8am.add(Calendar.DAY_OF_YEAR, 1);

    	long after24hrs = tomorrow8am.getTimeInMillis();
    	schedule(mContext, after24hrs);
	}
    
    /**
     * Friday through Sunday count here, the days on which a missing update is retried daily.
     */
    protected boolean isWeekend() {
    	Calendar today = Calendar.getInstance();
    	int dow = today.get(Calendar.DAY_OF_WEEK);
    	return (dow == Calendar.FRIDAY) || (dow == Calendar.SATURDAY) || (dow == Calendar.SUNDAY);
	}
    
    /**
     * A successful update waits for next Friday, while a failed or empty one retries at 8:00 the
     * next day on Friday to Sunday and falls back to next Friday on Monday to Thursday; for
     * example, a network error on Saturday gives a Sunday 8:00 alarm, another on Sunday gives
     * Monday, and one on Monday gives Friday.
     */
    protected void reschedule(boolean updated) {
    	if ( mContext != null ) {
    		if ( updated ) {
    			schedule(mContext);
    		} else {
    			if ( isWeekend() && !updated ) {
    				scheduleForTomorrow();
    			} else {
    				schedule(mContext);
    			}
    		}
    	}
    }
    
    protected void showUpdatedNotification(int transactions) {
    	// Posts nothing when no statements ran.
    	if ( transactions > 0 ) {
	    	boolean includesNewEpisode = false;
	    	
	    	String msg = (includesNewEpisode) ? "A new episode is available." : "New episodes are available.";
	    	msg += " Enjoy! \\o/";
	    	showNotification("ASOT Updated", msg);
    	}
	}
      
    protected void performUpdate() {
    	// Every outcome except onStartUpdate and onFinishedUpdate sets the next alarm, so a
    	// failure still keeps the alarm cycle going.
    	UpdateDatabase(new DatabaseUpdateListener() {
			
			@Override
			public void onUpdateUpToDate() {
		    	reschedule(false);
			}
			
			@Override
			public void onUpdateSuccess(CommResponse data, int transactions) {
		    	showUpdatedNotification(transactions);
		    	// A reply holding only blank lines gives 0 transactions, which is scheduled like a
		    	// failure.
		    	reschedule(transactions > 0);
			}
			
			@Override
			public void onUpdateNotAuthorized(CommResponse data) {
		    	reschedule(false);
			}
			
			@Override
			public void onUpdateNetworkError(CommResponse data) {
		    	reschedule(false);
			}
			
			@Override
			public void onUpdateFailed(CommResponse data, Exception e) {
		    	reschedule(false);
			}
			
			@Override
			public void onUpdateError(CommResponse data) {
		    	reschedule(false);
			}
			
			@Override
			public void onStartUpdate(String... version) {}
			
			@Override
			public void onNetworkUnavailable() {
		    	reschedule(false);
			}
			
			@Override
			public void onFinishedUpdate() {}

			@Override
			public Context getContext() {
				return mContext;
			}

			@Override
			public boolean isFromService() {
				// Makes UpdateDatabase add fromService=true to the request.
				return true;
			}
		});
    }
    
    /**
     * Kept so getNotification can return the last one built.
     */
    Notification mCurrentNotification;
    /**
     * Null unless onReceive ran, in which case showNotification builds the notification but does
     * not post it.
     */
    NotificationManager mNotificationMgr;

	/**
	 * Tapping the notification opens HomeScreen and dismisses it.
	 */
	public void showNotification(CharSequence notificationTitle, String notificationText) {
		
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(mContext, HomeScreen.class);
		// Creates the PendingIntent
		PendingIntent notifyPendingIntent =
		    PendingIntent.getActivity(
		    mContext,
		    0,
		    notifyIntent,
		    0
		);

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(mContext)
		    .setSmallIcon(R.drawable.icon)
		    .setOngoing(false)
		    .setAutoCancel(true)
		    .setDefaults(Notification.DEFAULT_SOUND)
		    .setContentTitle(notificationTitle)
		    .setContentText(notificationText)
		    .setContentIntent(notifyPendingIntent);
		
		mCurrentNotification = mBuilder.build();
		// The fixed tag and id mean each new update notification replaces the previous one.
		if ( mNotificationMgr != null ) mNotificationMgr.notify("UpdateHandler", AUTO_UPDATE_NOTIFICATION, mCurrentNotification);
  }
  
  public Notification getNotification() {
	  return mCurrentNotification;
  }

    /**
     * Returns false after calling onNetworkUnavailable when offline; otherwise it queues the
     * request and returns true at once, before any reply, with the outcome delivered later through
     * the listener callbacks.
     */
    public static boolean UpdateDatabase(final DatabaseUpdateListener listener) {
        CommManager comm = CommManager.getInstance(listener.getContext());
        if (!comm.isNetworkAvailable()) {
        	listener.onNetworkUnavailable();
        	return false;
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        	// _v carries the app version name.
        	params.add(new NVP("_v", AppUtils.getVersionName(listener.getContext())));
        	
        	String episodePk = null, artistPk = null, labelPk = null, trackPk = null, setPk = null;
        	String[] queries = new String[]{
        			"select max(pk) from ASOTEpisodes",
        			"select max(pk) from ASOTArtists",
        			"select max(pk) from ASOTLabels",
        			"select max(pk) from ASOTEpisodeTracks",
        			"select max(pk) from ASOTSets"
        	};
        	
        	// If getting the database or any step throws, that key and the ones after it stay null
        	// and are left out of the request.
        	try {
				ASOTDb db = ASOTDb.getInstance(listener.getContext());
	        	episodePk = Integer.toString(runIntQuery(db, queries[0]));
	        	artistPk = Integer.toString(runIntQuery(db, queries[1]));
	        	labelPk = Integer.toString(runIntQuery(db, queries[2]));
	        	trackPk = Integer.toString(runIntQuery(db, queries[3]));
	        	setPk = Integer.toString(runIntQuery(db, queries[4]));
			} catch (Exception e1) {
				e1.printStackTrace();
				Crashlytics.logException(e1);
			}
        	if ( episodePk != null ) params.add(new NVP("episodePk", episodePk));
        	if ( artistPk != null ) params.add(new NVP("artistPk", artistPk));
        	if ( labelPk != null ) params.add(new NVP("labelPk", labelPk));
        	if ( trackPk != null ) params.add(new NVP("trackPk", trackPk));
        	if ( setPk != null ) params.add(new NVP("setPk", setPk));
        	
        	if ( listener.isFromService() ) {
        		params.add(new NVP("fromService", "true"));
        	}
        	
        	// Any of the five values may be null.
        	listener.onStartUpdate(episodePk, artistPk, labelPk, trackPk, setPk);
        	comm.queueMediumRequest(UPDATE_DATABASE_URL, params, CommManager.RequestType.GET, new ICommCaller() {
                public void onSuccess(CommResponse data) {
                    // Decodes the reply bytes with the platform default charset.
                    String res = new String(data.getResponseStream());
                    
                	ASOTDb db = null;
                    String[] lines = res.split("\n");
                    // An empty reply means nothing new and goes to onUpdateUpToDate.
                    if ( !res.equals("") && lines != null && lines.length != 0 ) {
                    	// each non-empty line of the response is an SQL statement
                    	try {
                        	db = ASOTDb.getInstance(listener.getContext());
                        	// All statements run in one transaction that is marked successful only
                        	// after every line has run, so one failing statement makes
                        	// endTransaction roll back the rest and the listener gets
                        	// onUpdateFailed.
                        	db.beginTransaction();
                        	
                    		int transactions = 0;
                        	for ( String line : lines ) {
                        		 Log.i("ASOTfm", line);
                            	if ( line != null && !line.trim().equals("") ) {
                            		db.execSQL(line);
                            		transactions++;
                            	}
                        	}
                        	db.setTransactionSuccessful();
                        	listener.onUpdateSuccess(data, transactions);
                    	} catch (Exception e) {
                    		listener.onUpdateFailed(data, e);
                    		e.printStackTrace();
                    	} finally {
                    		if ( db != null ) {
                    			db.endTransaction();
                    			// Closing also clears the ASOTDb singleton, so the next
                    			// getInstance builds a new one.
                    			db.close();
                    		}
                    	}
                    } else {
                        listener.onUpdateUpToDate();
                    }
                    // Called after both the success and up-to-date paths, but not after the
                    // authorization, network or error callbacks below.
                    listener.onFinishedUpdate();
                  }

                  public void onNotAuthorized(CommResponse data) {
                	listener.onUpdateNotAuthorized(data);
                  }

                  public void onNetworkError(CommResponse data) {
                	listener.onUpdateNetworkError(data);
                  }
                  
                  public void onError(CommResponse data) {
                	  listener.onUpdateError(data);
                  }
            });
        	return true;
        }
    }

    /**
     * Returns what DatabaseUtils.getCount gives for the query's cursor, or null if the query
     * throws; the cursor is closed either way.
     */
    public static Integer runIntQuery(ASOTDb db, String query) {
    	Integer ret = null;
    	Cursor value = null;
    	try {
			value = db.query(query, null);
			ret = DatabaseUtils.getCount(value);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if ( value != null ) value.close();
		}
    	return ret;
	}
    
    /**
     * Callbacks and context for UpdateDatabase; getContext supplies the context for the network
     * manager, the version lookup and the database.
     */
    public interface DatabaseUpdateListener {
		void onUpdateUpToDate();
		void onUpdateSuccess(CommResponse data, int transactions);
		void onUpdateNetworkError(CommResponse data);
		void onUpdateNotAuthorized(CommResponse data);
		void onUpdateFailed(CommResponse data, Exception error);
		void onUpdateError(CommResponse data);
		void onStartUpdate(String... values);
		void onFinishedUpdate();
		void onNetworkUnavailable();
		Context getContext();
		boolean isFromService();
	}
    
    /**
     * Name and value pair used for the request parameters.
     */
    public static class NVP implements NameValuePair {

		String name; String value;
		
		public NVP(String key, String value) {
			name = key;
			this.value = value;
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
    }

}
