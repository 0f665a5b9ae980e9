// Stand-in for com.facebook.SessionState of the Facebook Android SDK 3: the states a stand-in Session passes through.
package com.facebook;

public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
