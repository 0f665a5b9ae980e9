/*
 * Base for typed settings over the app's default shared preferences. Each store method commits its
 * own edit at once. Lists are saved as one comma-joined string that getArrayListFromString splits
 * again, and subclasses add named getters and setters on top.
 */
package com.cylalor.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Values kept in the app's default shared preferences, the same file a preference screen
 * writes. A list is kept as one comma-separated string.
 */
public abstract class SessionVars {

	protected Context context;
	protected SharedPreferences prefs;

	public SessionVars(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	protected String getStringPreference(String key, String def) {
		return prefs.getString(key, def);
	}

	protected void storeStringPreference(String key, String value) {
		// commit writes synchronously on the calling thread, so each store blocks until the value
		// is saved; the same holds for the other store methods.
		prefs.edit().putString(key, value).commit();
	}

	protected boolean getBooleanPreference(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	protected void storeBooleanPreference(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	protected int getIntPreference(String key, int def) {
		return prefs.getInt(key, def);
	}

	protected void storeIntPreference(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	protected long getLongPreference(String key, long def) {
		return prefs.getLong(key, def);
	}

	protected void storeLongPreference(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	/**
	 * The list stored under key; an empty list when nothing is stored.
	 */
	protected ArrayList<String> getArrayListFromString(String key) {
		ArrayList<String> ret = new ArrayList<String>();
		String stored = getStringPreference(key, "");
		// Splits on every comma and drops empty pieces, so only non-empty items without commas
		// read back unchanged; for example, "a,,b" gives [a, b].
		for (String s : stored.split(",")) {
			if (s.length() > 0)
				ret.add(s);
		}
		return ret;
	}

	protected void setStringFromArrayList(String key, ArrayList<String> list) {
		// Always joins with ',', the separator getArrayListFromString splits on.
		storeStringPreference(key, getStringFromArrayList(list, null));
	}

	/**
	 * Joins list with separator, or with ',' when separator is null.
	 */
	protected String getStringFromArrayList(ArrayList<String> list, Character separator) {
		// With any separator other than ',', getArrayListFromString won't split the result back
		// into the same items.
		char sep = separator == null ? ',' : separator.charValue();
		StringBuilder ret = new StringBuilder();
		// An empty list gives "", which reads back as an empty list.
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				ret.append(sep);
			ret.append(list.get(i));
		}
		return ret.toString();
	}

	/**
	 * Adds id to list unless it is there already, then stores list under key.
	 */
	protected void addStringToList(String key, String id, ArrayList<String> list) {
		// Changes the caller's list in place as well as the stored string, and adding the same id
		// twice stores it once.
		if (!list.contains(id))
			list.add(id);
		setStringFromArrayList(key, list);
	}

	protected void removeStringFromList(String key, String id, ArrayList<String> list) {
		// Removes the first match only and leaves the list alone when id isn't in it; the list is
		// stored again either way.
		list.remove(id);
		setStringFromArrayList(key, list);
	}
}
