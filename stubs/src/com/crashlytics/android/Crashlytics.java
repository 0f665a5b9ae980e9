// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK 1.x): nothing is reported to a
// service; what the app gives it goes to the log.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
	private static final String TAG = "Crashlytics";

	private Crashlytics() {
	}

	public static void start(Context context) {
		Log.i(TAG, "start " + context.getPackageName());
	}

	public static void logException(Throwable throwable) {
		Log.e(TAG, "logException", throwable);
	}
}
