// Stand-in for com.facebook.Session (with Session.StatusCallback) of the Facebook Android SDK 3. There is no
// Facebook sign-in service: openForLocalAccount (stand-in only) grants the local account's token
// (see LocalAccount); open restores a session from a kept token. State callbacks run on the main thread.
package com.facebook;

import java.io.IOException;
import java.util.Date;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.widget.LoginButton;

public class Session {
	/** How long a token from the local sign-in lasts. */
	static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private AccessToken token;
	private StatusCallback callback;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens with a token kept from an earlier sign-in.
	 */
	public void open(AccessToken accessToken, StatusCallback callback) {
		this.callback = callback;
		this.token = accessToken;
		setState(SessionState.OPENED, null);
	}

	/**
	 * Stand-in only: signs the local account in and opens with the token it grants; the session
	 * closes with the exception when the account cannot be read.
	 */
	public void openForLocalAccount(StatusCallback callback) {
		this.callback = callback;
		try {
			LocalAccount account = LocalAccount.read();
			token = new AccessToken(account.accessToken, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
			setState(SessionState.OPENED, null);
		} catch (IOException e) {
			setState(SessionState.CLOSED, e);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return token == null ? null : token.token;
	}

	public Date getExpirationDate() {
		return token == null ? null : token.expires;
	}

	public void closeAndClearTokenInformation() {
		token = null;
		if (!state.isClosed())
			setState(SessionState.CLOSED, null);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		LoginButton.sessionChanged();
		final StatusCallback cb = callback;
		if (cb != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.call(Session.this, newState, exception);
				}
			});
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
