package com.bellator.ActiveLock.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/**
 * The agenda: time and title of each event, and a header row (daystart 8) for each day.
 */
public class EventAdapter extends TabAdapter {
	public static final String sortOrder = "startTime";

	public EventAdapter() {
		super(FeatureFlag.events, R.layout.widget_event_row,
				new String[] { "formattedDate", "title" }, new int[] { R.id.time, R.id.title });
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		bindColor(view, cursor);
		// a day's header row has daystart View.GONE (8): no colour bar
		view.findViewById(R.id.color_bar).setVisibility(cursor.getInt(cursor.getColumnIndex("daystart")));
	}

	/**
	 * Opens an event: a link (web calendar) in the browser, a calendar event id in the calendar;
	 * null for other ids.
	 */
	public static Intent viewEventIntent(String eventId) {
		if (eventId == null)
			return null;
		if (eventId.startsWith("http://") || eventId.startsWith("https://"))
			return new Intent(Intent.ACTION_VIEW, Uri.parse(eventId)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			return new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
					Uri.parse("content://com.android.calendar/events"), Long.parseLong(eventId))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
