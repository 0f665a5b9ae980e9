/*
 * Writes error and debug lines to logcat; each getLogger call makes a new instance whose tag is
 * the class's simple name, for example "SQLiteDb".
 */
package com.cylalor.logging;

import android.util.Log;

/**
 * Logcat logger tagged with the simple name of the class it was made for.
 */
public class Logger {

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> c) {
		return new Logger(c.getSimpleName());
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}
}
