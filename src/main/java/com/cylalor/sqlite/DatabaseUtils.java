/*
 * Turns query cursors into lists of maps or into a single count; neither method closes the cursor.
 */
package com.cylalor.sqlite;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads cursors into plain collections.
 */
public class DatabaseUtils {

	/**
	 * One map per row, column name to the column's text. A name that occurs twice keeps the
	 * later column's value.
	 */
	public static ArrayList<HashMap<String, Object>> getResultsTable(Cursor c) {
		ArrayList<HashMap<String, Object>> ret = new ArrayList<HashMap<String, Object>>();
		int columns = c.getColumnCount();
		// Reads from the cursor's current position, so a fresh cursor gives every row and a moved
		// one gives only the rest.
		while (c.moveToNext()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < columns; i++) {
				// Every column is read as text, so numbers arrive as strings, and a SQL NULL is
				// stored as null.
				row.put(c.getColumnName(i), c.getString(i));
			}
			ret.add(row);
		}
		return ret;
	}

	/**
	 * The first column of the first row as an int, 0 when there is no row.
	 */
	public static int getCount(Cursor c) {
		// Suits a "SELECT COUNT(*)" query; moveToFirst rewinds whatever was read before.
		return c.moveToFirst() ? c.getInt(0) : 0;
	}
}
