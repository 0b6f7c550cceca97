package com.bellator.ActiveLock.data;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.bellator.ActiveLock.DebugLog;

/**
 * The Prune alarm: removes the events that have ended, puts the day separators of the events left
 * anew, then schedules the next prune for the next event to end.
 */
public class PruneTask implements Runnable {
	final Context context;

	public PruneTask(Context context) {
		this.context = context;
	}

	public void run() {
		int n = AppInitializer.delete("events", "endTime <= ?", new String[] { now() });
		DebugLog.log("pruned " + n);
		AppInitializer.delete("events", "daystart = ?", new String[] { String.valueOf(View.GONE) });
		DBProvider.insertDaySeparators(context);
		CalendarSync.eventsChanged(context);
		schedule(context);
	}

	static String now() {
		return CalendarSync.format(System.currentTimeMillis());
	}

	/** Schedules the Prune alarm at the end of the first event still ahead, if any. */
	static void schedule(Context context) {
		String now = now();
		Cursor cursor = AppInitializer.query("events", null, "endTime");
		int col = cursor.getColumnIndex("endTime");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String end = cursor.getString(col);
			if (end != null && end.compareTo(now) > 0) {
				AlarmService.schedulePrune(context, AtomFeed.millis(end));
				break;
			}
		}
		cursor.close();
	}
}
