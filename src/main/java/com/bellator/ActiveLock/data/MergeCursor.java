package com.bellator.ActiveLock.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * The rows of two cursors as one, in the row source's columns. A row of the second whose key
 * column a row of the first already has is left out; with a comparator the rows are sorted.
 * Both cursors are closed.
 */
public class MergeCursor extends MatrixCursor {

	/** Reads one row of a cursor into the columns it names. */
	public interface RowSource {
		String[] columns();

		Object[] read(Cursor cursor);
	}

	public MergeCursor(String key, EmailRowSource source, Cursor first, Cursor second) {
		this(key, source, null, first, second);
	}

	public MergeCursor(String key, EventRowSource source, EventDateComparator comparator, Cursor first, Cursor second) {
		this(key, (RowSource) source, comparator, first, second);
	}

	MergeCursor(String key, RowSource source, Comparator<Object[]> comparator, Cursor first, Cursor second) {
		super(source.columns());
		int keyIndex = getColumnIndex(key);
		HashSet<Object> keys = new HashSet<Object>();
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (Cursor cursor : new Cursor[] { first, second }) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Object[] row = source.read(cursor);
				if (row[keyIndex] == null || keys.add(row[keyIndex]))
					rows.add(row);
			}
			cursor.close();
		}
		if (comparator != null)
			Collections.sort(rows, comparator);
		for (Object[] row : rows)
			addRow(row);
	}

	/** The cursor's current row in the given columns; null for a column it lacks. */
	static Object[] readRow(Cursor cursor, String[] columns) {
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; ++i) {
			int col = cursor.getColumnIndex(columns[i]);
			if (col < 0)
				continue;
			switch (cursor.getType(col)) {
			case Cursor.FIELD_TYPE_INTEGER:
				row[i] = cursor.getLong(col);
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				row[i] = cursor.getDouble(col);
				break;
			case Cursor.FIELD_TYPE_STRING:
				row[i] = cursor.getString(col);
				break;
			case Cursor.FIELD_TYPE_BLOB:
				row[i] = cursor.getBlob(col);
				break;
			default:
				break;
			}
		}
		return row;
	}
}
