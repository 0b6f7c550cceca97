/*
 * Queries TouchDown's events provider for events that have not yet ended, ordered by start. Each
 * one becomes a row in the events table's column layout, with start and end converted from
 * milliseconds to RFC 3339 text. A query that throws or returns null leaves the cursor empty.
 */
package com.bellator.ActiveLock.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;

/**
 * TouchDown's coming events in the events table's columns (start and end as RFC 3339 text).
 * TouchDown's events: columns _id, uid, subject, location, start and end (ms), all_day.
 */
public class TouchdownEventCursor extends MatrixCursor {
	public static final Uri eventsUri = Uri.parse("content://" + EmailCursor.touchdownAuthority + "/events");

	public TouchdownEventCursor(Context context) {
		super(EventRowSource.columns);
		Cursor events = null;
		try {
			// The current time in milliseconds is passed as text, so only events ending after now
			// are read.
			events = context.getContentResolver().query(eventsUri, null, "end>?",
					new String[] { String.valueOf(System.currentTimeMillis()) }, "start");
		} catch (Exception e) {
			DebugLog.log("TouchdownEventCursor " + e);
		}
		if (events == null)
			return;
		// One Time object is reused for every row.
		Time time = new Time();
		for (events.moveToFirst(); !events.isAfterLast(); events.moveToNext()) {
			long start = events.getLong(events.getColumnIndex("start"));
			int allDay = events.getInt(events.getColumnIndex("all_day"));
			time.set(start);
			// All-day events are formatted as a date only; others include the time of day.
			String startTime = time.format3339(allDay != 0);
			// The start text is taken before the same Time is reset to the end, so the order of
			// these steps matters.
			time.set(events.getLong(events.getColumnIndex("end")));
			// Values are added in the order of EventRowSource.columns, and uid is stored with the
			// "td:" prefix. The label is "All day" or the start time, and the colour is
			// App.colors[2].
			newRow().add(events.getLong(events.getColumnIndex("_id")))
					.add("td:" + events.getString(events.getColumnIndex("uid"))).add("TouchDown")
					.add(events.getString(events.getColumnIndex("subject")))
					.add(events.getString(events.getColumnIndex("location"))).add(startTime)
					.add(time.format3339(allDay != 0)).add(allDay).add(0)
					.add(allDay != 0 ? "All day" : DateUtils.formatDateTime(context, start, DateUtils.FORMAT_SHOW_TIME))
					.add(App.colors[2]);
		}
		events.close();
	}
}
