// Stand-in for com.facebook.widget.LoginButton of the Facebook Android SDK 3: a Button that keeps the
// session status callback the app gives it and, as the SDK's button does, reads "Sign out" while the
// session Parse holds (ParseFacebookUtils.getSession()) is open, else "Sign in". The app sets its own
// click listener.
package com.facebook.widget;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.parse.ParseFacebookUtils;

public class LoginButton extends Button {
	private static final String LOG_IN_TEXT = "Sign in";
	private static final String LOG_OUT_TEXT = "Sign out";

	/** The buttons on screen; touched on the main thread only. */
	private static final Set<LoginButton> attached = Collections.newSetFromMap(new WeakHashMap<LoginButton, Boolean>());

	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stand-in only: a session's state change and ParseFacebookUtils' new session call this, from any thread.
	 */
	public static void sessionChanged() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (LoginButton b : attached)
					b.updateText();
			}
		});
	}

	private void updateText() {
		Session session = ParseFacebookUtils.getSession();
		setText(session != null && session.isOpened() ? LOG_OUT_TEXT : LOG_IN_TEXT);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached.add(this);
		updateText();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached.remove(this);
		super.onDetachedFromWindow();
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
