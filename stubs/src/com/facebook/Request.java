// Stand-in for com.facebook.Request of the Facebook Android SDK 3 (the "me" request only). No Graph API is
// called: an open session's "me" is the local account (see LocalAccount).
package com.facebook;

import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Answers on the main thread: the local account, or (with a null user) an error when the session
	 * is missing or not open or the account cannot be read.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null || !session.isOpened()) {
					callback.onCompleted(null, new Response(new FacebookRequestError("An open session is required")));
					return;
				}
				try {
					callback.onCompleted(LocalAccount.read(), new Response(null));
				} catch (IOException e) {
					callback.onCompleted(null, new Response(new FacebookRequestError(e.toString())));
				}
			}
		});
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
