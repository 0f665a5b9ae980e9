/*
 * Manages a database copied from the app's assets. The constructor compares the installed file's
 * user_version with the version asked for and reinstalls on any difference. It then opens the file
 * and checks sqlite_master for each required table, and only when all of this succeeds is the
 * static usable flag set. Installing deletes the old file, joins the asset parts into it in order
 * and stamps the version last, so an interrupted copy never looks current. Subclasses name the
 * assets and tables, and the remaining methods forward to the open database.
 */
package com.cylalor.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A database shipped in the app's assets. It is installed into the app's database folder,
 * again whenever the installed copy's version (PRAGMA user_version) is not the one asked for,
 * then opened and checked for its required tables.
 */
public abstract class SQLiteDb {

	/**
	 * Static, so it reflects the last construction of any subclass.
	 */
	private static volatile boolean usable = false;

	protected SQLiteDatabase database;

	public SQLiteDb(Context ctx, int version, boolean readOnly) throws Exception {
		// Cleared first, so a failed construction leaves isUsable false even after an earlier
		// success.
		usable = false;
		File dbFile = ctx.getDatabasePath(getOutFileName());
		// For example, asked for version 3 with 2 installed, or with no file (-1), it reinstalls;
		// with 3 installed, the existing copy is reused.
		if (installedVersion(dbFile) != version) {
			install(ctx, dbFile, version);
		}
		database = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE);
		try {
			for (String table : getRequiredTableNames()) {
				Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
				try {
					if (!c.moveToFirst())
						throw new Exception("Table " + table + " missing from " + getOutFileName());
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
			// Closed before rethrowing, so a failed check leaves no open handle, and usable stays
			// false.
			database.close();
			throw e;
		}
		usable = true;
	}

	/**
	 * Whether the last database opened was installed and has every required table.
	 */
	public static boolean isUsable() {
		return usable;
	}

	/**
	 * Asset names of the parts, joined in this order when isLargerThan1MB().
	 */
	protected abstract String[] getDBNames();

	/**
	 * True when the database is shipped split into getDBNames(), false when it is the single
	 * asset getOutFileName().
	 */
	protected abstract boolean isLargerThan1MB();

	protected abstract String getOutFileName();

	protected abstract String[] getRequiredTableNames();

	/**
	 * The installed copy's version, -1 when there is none or it can't be read.
	 */
	private static int installedVersion(File dbFile) {
		if (!dbFile.exists())
			return -1;
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			try {
				return db.getVersion();
			} finally {
				db.close();
			}
		} catch (Exception e) {
			return -1;
		}
	}

	private void install(Context ctx, File dbFile, int version) throws Exception {
		SQLiteDatabase.deleteDatabase(dbFile);
		// The app's database folder may not exist before the first database is made.
		dbFile.getParentFile().mkdirs();
		String[] parts = isLargerThan1MB() ? getDBNames() : new String[] { getOutFileName() };
		try {
			OutputStream out = new FileOutputStream(dbFile);
			try {
				byte[] buffer = new byte[8192];
				for (String part : parts) {
					InputStream in = ctx.getAssets().open(part);
					try {
						int n;
						// Parts are appended in getDBNames() order, 8 KB at a time, into one file.
						while ((n = in.read(buffer)) > 0)
							out.write(buffer, 0, n);
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			try {
				// Stamped only after the full copy succeeds, so a partial install never matches
				// the version.
				db.setVersion(version);
			} finally {
				db.close();
			}
		} catch (Exception e) {
			// Removes the partial file, so installedVersion finds nothing there and the next
			// construction installs again.
			SQLiteDatabase.deleteDatabase(dbFile);
			throw e;
		}
	}

	public void close() {
		if (database != null)
			database.close();
	}

	/**
	 * database.rawQuery; the caller closes the cursor.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) {
		database.execSQL(sql);
	}

	/**
	 * Used in the usual order: begin, then setTransactionSuccessful once the work is done, then
	 * endTransaction in a finally. Ending without the success call rolls the work back.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}
}
