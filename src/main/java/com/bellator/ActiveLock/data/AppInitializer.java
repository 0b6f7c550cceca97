/*
 * Holds one process-wide SQLiteDatabase handle in static fields and sends every query, insert,
 * update and delete through it. Each data call first runs ensureInitialized, which reopens the
 * database through open with Prefs.appContext whenever the handle is null or closed, so callers
 * never open it themselves. Prefs.appContext must therefore be set before the first data call.
 * open, close and ensureInitialized are synchronized on the class, while the data calls themselves
 * are not. whereText and whereLong build selection strings that the data calls pass on unchanged.
 */
package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;

/**
 * The app's SQLite database "db4": its schema and the static calls the provider, the accounts
 * screen and the widgets read and write it with.
 */
public class AppInitializer {
	/**
	 * File name handed to SQLiteOpenHelper; a different name opens a separate, empty database
	 * file.
	 */
	public static final String DATABASE_NAME = "db4";
	/**
	 * Schema version handed to the helper; a new database gets version 1 and every table from
	 * schema at once.
	 */
	static final int VERSION = 1;

	/** Column that identifies one row of each source when two sources' rows are merged. */
	public static String emailMergeKey = "message_id";
	public static String eventsMergeKey = "eventId";

	/**
	 * Run in order by onCreate only when the database file is first created, so edits here never
	 * reach a database that already exists.
	 */
	static final String[] schema = {
		"CREATE TABLE email (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT, account_id INTEGER, account_name TEXT, account_type TEXT, "
			+ "color INTEGER, name TEXT, title TEXT, summary TEXT, date INTEGER, formattedDate TEXT, unread INTEGER DEFAULT 1)",
		"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, calendar TEXT, title TEXT, location TEXT, "
			+ "startTime TEXT, endTime TEXT, allDay INTEGER DEFAULT 0, daystart INTEGER DEFAULT 0, formattedDate TEXT, color INTEGER)",
		"CREATE TABLE mywidgets (_id INTEGER PRIMARY KEY, name TEXT, component TEXT, button TEXT)",
		"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendarId TEXT, title TEXT, color INTEGER, selected INTEGER DEFAULT 1)",
		"CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, account_type TEXT, "
			+ "color INTEGER, accountId TEXT)",
		"CREATE TABLE feeds (_id INTEGER PRIMARY KEY AUTOINCREMENT, feed_type TEXT, itemId TEXT, source_title TEXT, title TEXT, author TEXT, "
			+ "summary TEXT, url TEXT, date INTEGER, formattedDate TEXT, unread INTEGER DEFAULT 1)",
		"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, name TEXT, body TEXT, date INTEGER, "
			+ "formattedDate TEXT, thread_id INTEGER DEFAULT 0, send_mode TEXT, extra_id TEXT)",
	};

	static Helper helper;
	static SQLiteDatabase db;
	/**
	 * Application context the current handle was opened for; close(Context) compares against it by
	 * identity.
	 */
	static Context openedFor;

	/** Opens "db4" and makes the schema's tables in a new one. */
	static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : schema)
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Opens the database once per process (again after close). */
	public static synchronized void open(Context context) {
		// Also reopens when an earlier handle has since been closed, for example by close().
		if (db == null || !db.isOpen()) {
			// Keeping the application context rather than the caller's gives close(Context) a
			// value that is the same for every component of the app.
			openedFor = context.getApplicationContext();
			helper = new Helper(openedFor);
			// getWritableDatabase creates the file and runs onCreate on first use; it throws if
			// the database cannot be opened.
			db = helper.getWritableDatabase();
		}
	}

	public static synchronized void ensureInitialized() {
		// Relies on Prefs.appContext having been set before any data call.
		if (db == null || !db.isOpen())
			open(Prefs.appContext);
	}

	/** Closes the database if it was opened for owner's application (a provider that goes away). */
	public static synchronized void close(Context owner) {
		// Identity comparison: an owner whose application context differs from openedFor leaves
		// the shared handle open.
		if (owner != null && owner.getApplicationContext() == openedFor)
			close();
	}

	public static synchronized void close() {
		if (helper != null)
			helper.close();
		// Nulling db makes the next data call reopen through ensureInitialized.
		helper = null;
		db = null;
	}

	public static String whereText(String column, String value) {
		// sqlEscapeString quotes the value and doubles single quotes, e.g. whereText("name",
		// "O'Neil") gives name='O''Neil'.
		return column + "=" + DatabaseUtils.sqlEscapeString(value);
	}

	public static String whereLong(String column, long value) {
		// A long needs no quoting: whereLong("account_id", 7) gives account_id=7.
		return column + "=" + value;
	}

	public static Cursor query(String table, String selection) {
		return query(table, selection, null);
	}

	public static Cursor query(String table, String selection, String sortOrder) {
		ensureInitialized();
		// A null column list selects every column; the caller owns the returned Cursor and must
		// close it.
		return db.query(table, null, selection, null, null, null, sortOrder);
	}

	public static long insert(String table, ContentValues values) {
		ensureInitialized();
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, and the log line shows
		// that id.
		long id = db.insert(table, null, values);
		DebugLog.log("insert " + table + " " + id);
		return id;
	}

	public static int update(String table, ContentValues values, String where) {
		return update(table, values, where, null);
	}

	public static int update(String table, ContentValues values, String where, String[] whereArgs) {
		ensureInitialized();
		// Returns the number of rows changed; a null where updates every row of the table.
		return db.update(table, values, where, whereArgs);
	}

	public static int delete(String table, String where) {
		return delete(table, where, null);
	}

	public static int delete(String table, String where, String[] whereArgs) {
		ensureInitialized();
		// A null where deletes every row and returns the count, as CalendarSync uses for the
		// events table.
		return db.delete(table, where, whereArgs);
	}
}
