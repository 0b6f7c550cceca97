package com.bellator.ActiveLock.data;

import android.database.Cursor;

/**
 * Reads a row of the agenda, from the events table or another calendar, in the events table's
 * columns.
 */
public class EventRowSource implements MergeCursor.RowSource {
	static final String[] columns = { "_id", "eventId", "calendar", "title", "location", "startTime", "endTime",
		"allDay", "daystart", "formattedDate", "color" };
	/** Index of startTime in a row. */
	static final int startTime = 5;

	public String[] columns() {
		return columns;
	}

	public Object[] read(Cursor cursor) {
		return MergeCursor.readRow(cursor, columns);
	}
}
