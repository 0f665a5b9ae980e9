/*
 * Forwards screen views and events to the shared EasyTracker instance, which the constructor
 * points at the given context before anything is sent.
 */
package com.cylalor.logging;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Hands events and page views to Google Analytics' EasyTracker.
 */
public class EasyTrackerWrapper {

	public EasyTrackerWrapper(Context context) {
		EasyTracker.getInstance().setContext(context);
	}

	/**
	 * A value of -1 means the event carries no value.
	 */
	public void trackEvent(String category, String action, String label, int value) {
		// Any other value, 0 included, is sent boxed as a Long; for example 5 goes as 5L.
		EasyTracker.getInstance().sendEvent(category, action, label, value == -1 ? null : Long.valueOf(value));
	}

	public void trackPageView(String page) {
		EasyTracker.getInstance().sendView(page);
	}
}
