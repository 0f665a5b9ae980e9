// Stand-in for com.parse.ParseFacebookUtils of Parse's Facebook SDK 3 utilities (not part of parse-android
// 1.13.1). Facebook sign-in goes to the stand-in com.facebook.Session for the local account; linking and
// logging in are handed to the real Parse SDK with the user's "facebook" auth data (id, access_token,
// expiration_date), so the Parse server holds the linked user. Callbacks run on the main thread.
package com.parse;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import bolts.Continuation;
import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

public final class ParseFacebookUtils {
	private static final String AUTH_TYPE = "facebook";

	private static Context context;
	private static Session session;

	private ParseFacebookUtils() {
	}

	/**
	 * Call after Parse.initialize. Parse then reports the current user's Facebook auth data: a
	 * logged-out user closes the held session, a newly current linked user's token reopens it.
	 */
	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
		ParseUser.registerAuthenticationCallback(AUTH_TYPE, new AuthenticationCallback() {
			@Override
			public boolean onRestore(Map<String, String> authData) {
				if (authData == null)
					close();
				else
					restore(authData);
				return true;
			}
		});
	}

	/**
	 * The Facebook session Parse holds; for a linked current user with none yet, one restored from
	 * the user's auth data.
	 */
	public static Session getSession() {
		checkInitialized();
		if (session == null) {
			ParseUser user = ParseUser.getCurrentUser();
			if (user != null && isLinked(user))
				restore(user.getAuthData().get(AUTH_TYPE));
		}
		return session;
	}

	public static boolean isLinked(ParseUser user) {
		return user.isLinked(AUTH_TYPE);
	}

	public static void link(final ParseUser user, Collection<String> permissions, Activity activity, final SaveCallback callback) {
		signIn(activity, new SignedIn() {
			@Override
			public void done(Map<String, String> authData, ParseException error) {
				if (error != null) {
					callback.done(error);
					return;
				}
				user.linkWithInBackground(AUTH_TYPE, authData).continueWith(new Continuation<Void, Void>() {
					@Override
					public Void then(Task<Void> linked) {
						callback.done(toParseException(linked.getError()));
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}
		});
	}

	public static void logIn(Collection<String> permissions, Activity activity, final LogInCallback callback) {
		signIn(activity, new SignedIn() {
			@Override
			public void done(Map<String, String> authData, ParseException error) {
				if (error != null) {
					callback.done(null, error);
					return;
				}
				ParseUser.logInWithInBackground(AUTH_TYPE, authData).continueWith(new Continuation<ParseUser, Void>() {
					@Override
					public Void then(Task<ParseUser> loggedIn) {
						callback.done(loggedIn.getResult(), toParseException(loggedIn.getError()));
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}
		});
	}

	/**
	 * The local sign-in never leaves the app for another activity, so there is no result to take.
	 */
	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Opens a session for the local account, asks for its "me" and hands the auth data on (on the
	 * main thread, where the "me" answer arrives).
	 */
	private static void signIn(Activity activity, final SignedIn next) {
		checkInitialized();
		final Session s = new Session(activity);
		s.openForLocalAccount(null);
		Request.newMeRequest(s, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser me, Response response) {
				if (response.getError() != null) {
					next.done(null, new ParseException(ParseException.OTHER_CAUSE, response.getError().getErrorMessage()));
					return;
				}
				session = s;
				LoginButton.sessionChanged();
				Map<String, String> authData = new HashMap<String, String>();
				authData.put("id", me.getId());
				authData.put("access_token", s.getAccessToken());
				authData.put("expiration_date", dateFormat().format(s.getExpirationDate()));
				next.done(authData, null);
			}
		}).executeAsync();
	}

	private interface SignedIn {
		void done(Map<String, String> authData, ParseException error);
	}

	private static synchronized void restore(Map<String, String> authData) {
		String token = authData.get("access_token");
		if (session != null && session.isOpened() && token != null && token.equals(session.getAccessToken()))
			return;
		Date expires = null;
		try {
			expires = dateFormat().parse(authData.get("expiration_date"));
		} catch (Exception e) {
			// kept without an expiry
		}
		Session s = new Session(context);
		s.open(AccessToken.createFromExistingAccessToken(token, expires, null, null, null), null);
		session = s;
	}

	private static synchronized void close() {
		if (session != null)
			session.closeAndClearTokenInformation();
		session = null;
	}

	private static void checkInitialized() {
		if (context == null)
			throw new IllegalStateException("You must call ParseFacebookUtils.initialize() first.");
	}

	private static ParseException toParseException(Exception e) {
		if (e == null || e instanceof ParseException)
			return (ParseException)e;
		return new ParseException(e);
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}
}
