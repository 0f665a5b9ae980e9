// Stand-in for com.facebook.SessionLoginBehavior of the Facebook Android SDK 3 (the constant the app picks).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
