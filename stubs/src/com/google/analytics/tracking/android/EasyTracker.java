// Stand-in for com.google.analytics.tracking.android.EasyTracker (Google Analytics SDK v2): nothing is
// sent to a service; the views and events the app reports go to the log.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		Log.i(TAG, "setContext " + context.getPackageName());
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendView(String page) {
		Log.i(TAG, "view " + page);
	}
}
