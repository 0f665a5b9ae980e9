/*
 * Formats counts and durations for display, with Locale.US fixed so the output doesn't change with
 * the device's language.
 */
package com.cylalor.utilities;

import java.util.Locale;

/**
 * Number and time formatting for display.
 */
public class DisplayUtils {

	private static final DisplayUtils instance = new DisplayUtils();

	public static DisplayUtils getInstance() {
		return instance;
	}

	/**
	 * Groups thousands with commas, e.g. 1234567 gives "1,234,567".
	 */
	public String fmtCommaSeparated(long n) {
		return String.format(Locale.US, "%,d", n);
	}

	/**
	 * Seconds as "m:ss", or "h:mm:ss" from an hour up, e.g. 125 gives "2:05".
	 */
	public static String duration(long seconds) {
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		if (h > 0)
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		// Minutes aren't padded below an hour, so 605 gives "10:05". With an hour, 3725 gives h 1,
		// m 2 and s 5, so "1:02:05".
		return String.format(Locale.US, "%d:%02d", m, s);
	}
}
