/*
 * Stand-in for other apps' content providers (Android's call log, SMS store and calendar, K-9,
 * TouchDown, the Tasks add-on ...), which Robolectric does not have. Register it under each
 * authority with Robolectric.setupContentProvider(StandInProvider.class, authority) and fill it
 * with insert. It keeps one SQLite table per first path segment, made by the first insert, with a
 * column for each value inserted (typed by the value, so selection arguments compare as on the
 * real providers); queries, updates and deletes take selection, arguments and sort order.
 */
package com.bellator.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;

public class StandInProvider extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	static String table(Uri uri) {
		return "\"" + uri.getPathSegments().get(0) + "\"";
	}

	/** A trailing row id (content://authority/table/7) narrows the selection to that row. */
	static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (uri.getPathSegments().size() < 2 || !last.matches("\\d+"))
			return selection;
		return (selection == null ? "" : "(" + selection + ") AND ") + "_id=" + last;
	}

	boolean exists(Uri uri) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { uri.getPathSegments().get(0) });
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	static String type(Object value) {
		if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte
				|| value instanceof Boolean)
			return "INTEGER";
		if (value instanceof Double || value instanceof Float)
			return "REAL";
		if (value instanceof byte[])
			return "BLOB";
		return "TEXT";
	}

	/** Makes the table and the columns the values need. */
	void ensureColumns(Uri uri, ContentValues values) {
		if (!exists(uri))
			db.execSQL("CREATE TABLE " + table(uri) + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		Cursor c = db.rawQuery("PRAGMA table_info(" + table(uri) + ")", null);
		HashSet<String> columns = new HashSet<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			columns.add(c.getString(c.getColumnIndex("name")));
		c.close();
		for (String key : values.keySet())
			if (!columns.contains(key))
				db.execSQL("ALTER TABLE " + table(uri) + " ADD COLUMN \"" + key + "\" " + type(values.get(key)));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!exists(uri))
			return new MatrixCursor(projection == null ? new String[] { "_id" } : projection);
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ensureColumns(uri, values);
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (!exists(uri))
			return 0;
		ensureColumns(uri, values);
		return db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return exists(uri) ? db.delete(table(uri), where(uri, selection), selectionArgs) : 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
