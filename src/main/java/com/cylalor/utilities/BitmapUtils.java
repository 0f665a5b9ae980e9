/*
 * Loads pictures from URLs on a new thread per request and posts each result to the main thread's
 * looper. getBitmap just sets the picture. getBitmapForList also keeps an in-memory cache and tags
 * the view with its url, so a recycled row only ever shows the picture it asked for last.
 */
package com.cylalor.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures off the UI thread and sets them on image views.
 */
public class BitmapUtils {

	/**
	 * The default LruCache size counts entries, so at most 40 pictures are held, with the least
	 * recently used dropped first.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);

	/**
	 * Results go to the UI thread through its looper: View.post from another thread may lose the
	 * runnable while the view is being attached.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Sets the picture at url on target once it has been downloaded. A failed download leaves
	 * target as it is.
	 */
	public static void getBitmap(final String url, final ImageView target) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							target.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * For recycled list rows: the view's tag names the url it last asked for, and a download
	 * is only set if the tag still names it. Pictures are kept in a small cache.
	 */
	public static void getBitmapForList(final String url, final ImageView target) {
		// Tagged before anything else, so a download still running for this view's previous url
		// finds a different tag and is not set.
		target.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			target.setImageBitmap(cached);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap != null) {
					// Cached even if the view has moved on, so the next row asking for it gets it
					// at once. For example, a row asks for A, is recycled and asks for B; when A
					// arrives the tag says B, so A is only cached.
					cache.put(url, bitmap);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(target.getTag()))
								target.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each wait is capped at 15 s, first for connecting and then for reading.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any response but 200 yields null without reading a body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, which callers treat like a
				// failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("BitmapUtils", "couldn't load " + url + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
