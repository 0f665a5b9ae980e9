// Stand-in for com.facebook.widget.LoginButton of the Facebook Android SDK 3: a Button that keeps the
// session status callback the app gives it. The app sets its own click listener.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

public class LoginButton extends Button {
	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Session.StatusCallback getSessionStatusCallback() {
		return sessionStatusCallback;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	/**
	 * The local sign-in has a single way in, so the behaviour is accepted and not used.
	 */
	public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
	}
}
