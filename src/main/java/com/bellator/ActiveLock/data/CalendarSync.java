/*
 * Replaces the events table with a fresh window of calendar entries read from an Atom feed. run
 * returns without touching the table when Google contacts are off or no user name is set.
 * Otherwise it marks FeatureFlag.events as updating, then fetches, filters and sorts the entries
 * and rewrites the table. DBProvider then adds the day separators and PruneTask schedules the next
 * prune. The finally block clears the flag and calls eventsChanged, so views and widgets refresh
 * after every attempt past the early returns, including a non-200 return.
 */
package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

import org.apache.http.auth.UsernamePasswordCredentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The calendar update: with contact_google on, fetches the Google calendar's events of the next
 * event_days days (at most max_events) with the Google credentials into the events table, adds
 * the agenda's day separators and schedules the prune of the first one to end. statusCode is the
 * last HTTP status (-1: no answer).
 */
public class CalendarSync implements Runnable {
	/**
	 * Shared by every instance: the feed's status, or -1 when fetching or saving throws.
	 */
	public static int statusCode;

	final Context context;

	public CalendarSync(Context context) {
		this.context = context;
	}

	public void run() {
		if (Prefs.isGoogleContactsOff(context))
			return;
		UsernamePasswordCredentials credentials = Prefs.getMailCredentials();
		if (!AtomFeed.hasCredentials(credentials))
			return;
		FeatureFlag.events.updating = true;
		try {
			final long now = System.currentTimeMillis();
			// E.g. event_days 7 gives until = now + 7 × 86 400 000 ms.
			long until = now + Prefs.getEventDays() * DateUtils.DAY_IN_MILLIS;
			int max = Prefs.getMaxEvents();
			AtomFeed feed = AtomFeed.fetch(AtomFeed.url("calendar_url", "https://www.google.com",
					"/calendar/feeds/default/private/full?orderby=starttime&sortorder=ascending&singleevents=true"
							+ "&max-results=" + max + "&start-min=" + Uri.encode(format(now)) + "&start-max="
							+ Uri.encode(format(until))), credentials);
			statusCode = feed.status;
			// On a non-200 the stored events are left as they were.
			if (feed.status != 200)
				return;

			ArrayList<HashMap<String, String>> events = new ArrayList<HashMap<String, String>>();
			for (HashMap<String, String> e : feed.entries) {
				String start = e.get("when@startTime");
				String end = e.get("when@endTime");
				if (start == null || end == null)
					continue;
				// Keeps events that overlap [now, until): one that started yesterday and ends in
				// an hour stays.
				if (AtomFeed.millis(end) > now && AtomFeed.millis(start) < until)
					events.add(e);
			}
			Collections.sort(events, new Comparator<HashMap<String, String>>() {
				public int compare(HashMap<String, String> a, HashMap<String, String> b) {
					// Sorts on parsed start times, so an unreadable start (0) sorts first.
					return Long.compare(AtomFeed.millis(a.get("when@startTime")), AtomFeed.millis(b.get("when@startTime")));
				}
			});

			// The whole table is cleared, day separators included, before the new events go in.
			AppInitializer.delete("events", null);
			// Caps the stored rows at max even when the feed returns more entries.
			for (int i = 0; i < events.size() && i < max; ++i)
				AppInitializer.insert("events", eventValues(events.get(i)));
			DBProvider.insertDaySeparators(context);
			PruneTask.schedule(context);
		} catch (Exception e) {
			DebugLog.log("calendar update " + e);
			statusCode = -1;
		} finally {
			FeatureFlag.events.updating = false;
			eventsChanged(context);
		}
	}

	ContentValues eventValues(HashMap<String, String> e) {
		Time start = new Time();
		start.parse3339(e.get("when@startTime"));
		Time end = new Time();
		end.parse3339(e.get("when@endTime"));
		// parse3339 sets allDay when the text has a date but no time part.
		boolean allDay = start.allDay;
		if (!allDay) {
			// Timed events move to the device zone so their stored times and formattedDate read as
			// local; all-day dates stay as given so they do not shift a day.
			start.switchTimezone(Time.getCurrentTimezone());
			end.switchTimezone(Time.getCurrentTimezone());
		}
		ContentValues values = new ContentValues();
		values.put("eventId", AtomFeed.text(e, "id"));
		values.put("title", AtomFeed.text(e, "title"));
		values.put("location", AtomFeed.text(e, "where@valueString"));
		// For all-day events format3339(true) writes only the date.
		values.put("startTime", start.format3339(allDay));
		values.put("endTime", end.format3339(allDay));
		values.put("allDay", allDay ? 1 : 0);
		values.put("formattedDate", allDay ? "All day" : DateUtils.formatDateRange(context, start.toMillis(false),
				end.toMillis(false), DateUtils.FORMAT_SHOW_TIME));
		return values;
	}

	static String format(long millis) {
		Time t = new Time();
		t.set(millis);
		// Full date-time with offset, as the feed's start-min and start-max expect.
		return t.format3339(false);
	}

	/** The events table changed: tell its views, recount the tab and redraw the widgets. */
	static void eventsChanged(Context context) {
		// With no eventsUri the notification is skipped, but the tab count and widgets still
		// refresh.
		if (DBProvider.eventsUri != null)
			context.getContentResolver().notifyChange(DBProvider.eventsUri, null);
		FeatureFlag.events.refresh();
		WidgetUpdateService.requestUpdate(context);
	}
}
