package com.bellator.ActiveLock.data;

import android.database.Cursor;

/**
 * Reads a row of mail, from the email table or another mail source, in the email table's columns.
 */
public class EmailRowSource implements MergeCursor.RowSource {
	static final String[] columns = { "_id", "message_id", "account_id", "account_name", "color", "name", "title",
		"summary", "date", "formattedDate" };

	public String[] columns() {
		return columns;
	}

	public Object[] read(Cursor cursor) {
		return MergeCursor.readRow(cursor, columns);
	}
}
