/*
 * Serves the app's content URIs. initUris builds the static URIs, gives them to FeatureFlag
 * entries and registers the table paths with the UriMatcher, so it must run before any query,
 * insert, update or delete. query picks a source by the last path segment: calls, tasks and
 * summary are built in memory, and email and events read their tables and may merge in a second
 * cursor. Every other path is turned into a GettingStartedStep by the matcher, and its tableName
 * goes to AppInitializer. insertDaySeparators reads events back through this provider and writes
 * separator rows into the same table.
 */
package com.bellator.ActiveLock.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.format.Time;
import android.view.View;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.adapter.CallLogAdapter;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.WidgetStyle;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;
import com.bellator.ExecAssist.R;

public class DBProvider extends ContentProvider {
	/**
	 * Built once, when the class loads, from App.authority; every URI set in initUris is this
	 * prefix plus a path.
	 */
	public static String baseUri = "content://" + App.authority + "/";

	public static Uri emailUri;
	public static Uri eventsUri;
	public static Uri rssFeedUri;
	public static Uri tweetsFeedUri;
	public static Uri facebookFeedUri;

	public static Uri widgetsUri;
	public static Uri calendarsUri;
	public static Uri accountsUri;
	public static Uri smsUri;
	public static Uri callsUri;
	public static Uri tasksUri;
	public static Uri summaryUri;

	public static final String[] summaryColumns = { "icon", "summary", "tab" };
	/**
	 * This order is the row order of the section lines in the summary cursor.
	 */
	public static final FeatureFlag[] sectionTypes = new FeatureFlag[] { 
		FeatureFlag.calls,
		FeatureFlag.sms,
		FeatureFlag.email,
		FeatureFlag.tasks,
		FeatureFlag.events
	};

	/**
	 * Null until initUris runs. It maps each registered path to a GettingStartedStep ordinal, and
	 * values()[ordinal] turns a match back into the step.
	 */
	static UriMatcher uriMatcher;

	ContentResolver resolver;

	/**
	 * Returns false if initialization or opening throws, which reports to the platform that the
	 * provider failed to start.
	 */
	public boolean onCreate() {
		boolean result;
		try {
			DebugLog.log("DBProvider onCreate");
			AppInitializer.ensureInitialized();
			AppInitializer.open(getContext());
			resolver = getContext().getContentResolver();
			result = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("DBProvider onCreate *** FAILED *** ");
			result = false;
		}

		return result;
	}

	public static void initUris() {
		widgetsUri = Uri.parse(baseUri + "widgets");
		accountsUri = Uri.parse(baseUri + "accounts");
		calendarsUri = Uri.parse(baseUri + "calendars");

		// The calls flag points at the system call log, while callsUri is this provider's copy of
		// it, built by buildCallsCursor.
		FeatureFlag.calls.contentUri = CallLog.Calls.CONTENT_URI;
		callsUri = Uri.parse(baseUri + "calls");

		FeatureFlag.tasks.contentUri = tasksUri = Uri.parse(baseUri + "tasks");
		summaryUri = Uri.parse(baseUri + "summary");
		FeatureFlag.email.contentUri = emailUri = Uri.parse(baseUri + "email");
		FeatureFlag.events.contentUri = eventsUri = Uri.parse(baseUri + "events");
		FeatureFlag.sms.contentUri = smsUri = Uri.parse(baseUri + "sms");

		// The three feed URIs share the path "feeds" and differ only in the feed_type query
		// parameter. UriMatcher ignores the query, so all three match FEEDS, and
		// addFeedTypeSelection adds the filter.
		FeatureFlag.feeds.contentUri =
				rssFeedUri = Uri.parse(baseUri + "feeds" + "?" + "feed_type" + "=" + FeedType.rss);
		FeatureFlag.tweets.contentUri =
				tweetsFeedUri = Uri.parse(baseUri + "feeds" + "?" + "feed_type" + "=" + FeedType.twitter);
		FeatureFlag.fb.contentUri =
				facebookFeedUri = Uri.parse(baseUri + "feeds" + "?" + "feed_type" + "=" + FeedType.fb);

		// tasks, summary and calls get no matcher entry; query handles them by path name before it
		// consults the matcher.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(App.authority, "email", GettingStartedStep.EMAIL.ordinal());
		uriMatcher.addURI(App.authority, "events", GettingStartedStep.EVENTS.ordinal());

		uriMatcher.addURI(App.authority, "widgets", GettingStartedStep.WIDGETS.ordinal());
		uriMatcher.addURI(App.authority, "calendars", GettingStartedStep.CALENDARS.ordinal());
		uriMatcher.addURI(App.authority, "accounts", GettingStartedStep.ACCOUNTS.ordinal());
		uriMatcher.addURI(App.authority, "feeds", GettingStartedStep.FEEDS.ordinal());

		uriMatcher.addURI(App.authority, "sms", GettingStartedStep.SMS.ordinal());
	}

	protected void finalize() throws Throwable {
		super.finalize();

		try {
			// Errors on close are swallowed, since nothing can act on them during finalization.
			AppInitializer.close(getContext());
		}
		catch(Exception e) {}		
	}

	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/**
	 * Adds a feed_type condition when the URI carries that parameter. For example, caller
	 * selection "x" with feed_type=rss becomes "x AND (<rss condition>)". A null selection becomes
	 * the condition alone, and without the parameter the selection comes back unchanged.
	 */
	public static String addFeedTypeSelection(Uri uri, String selection) {
		String feedType = uri.getQueryParameter("feed_type");
		if (feedType != null) {
			String typeSelection = AppInitializer.whereText("feed_type", feedType);
			if(selection == null) selection = typeSelection;
			else selection = selection + " AND (" + typeSelection + ")";
		}

		return selection;
	}

	/**
	 * Builds one row per line of the summary: icon resource, text, and the tab the row belongs to.
	 */
	Cursor buildSummaryCursor() {
		WidgetStyle button = WidgetUpdateService.buttonStyles[Prefs.getThemeIndex()];

		MatrixCursor cursor = new MatrixCursor(summaryColumns);
		// The next-alarm row is on by default and comes first. Its tab is empty, so it names no
		// section.
		if(Prefs.prefs.getBoolean("show_next_alarm", true)) {
			String alarm = Settings.System.getString(resolver,
					Settings.System.NEXT_ALARM_FORMATTED);

			if(alarm != null && alarm.length() > 0) {
				int alarmIcon = R.drawable.ic_lock_idle_alarm; 
				cursor.newRow().add(alarmIcon).add(alarm).add("");
			}
		}

		for(FeatureFlag type : sectionTypes) {
			if(type.isEnabled() && type.isInSummary()) {
				// without a theme style the type's own icon is used
				int icon = (button == null) ? type.iconRes : button.iconFor(type);
				// The tab column holds the FeatureFlag name, e.g. "sms" for FeatureFlag.sms.
				cursor.newRow().add(icon).add(type.content().text()).add(type.toString());
			}
		}

		return cursor;
	}

	/**
	 * Copies the call-log cursor into a MatrixCursor with CallLogAdapter's columns. It formats
	 * each number and passes each name through CallLogAdapter.displayName. A null source gives an
	 * empty cursor.
	 */
	Cursor buildCallsCursor() {
		MatrixCursor cursor = new MatrixCursor(CallLogAdapter.columns);
		Cursor callCursor = FeatureFlag.calls.content().cursor();

		if(callCursor != null) {
			// Columns are looked up by name but read by position: cols[0], cols[1] and cols[2] are
			// taken as id, number and name. The first three entries of CallLogAdapter.columns must
			// keep that order.
			int cols[] = new int[CallLogAdapter.columns.length]; 
			for(int i = 0; i < CallLogAdapter.columns.length; ++i) {
				cols[i] = callCursor.getColumnIndex(CallLogAdapter.columns[i]);
			}

			callCursor.moveToFirst();
			while (!callCursor.isAfterLast()) {
				String id = callCursor.getString(cols[0]);
				String phoneNumber = PhoneNumberUtils.formatNumber(callCursor.getString(cols[1]));
				String name = CallLogAdapter.displayName(callCursor.getString(cols[2])) ;
				DebugLog.log("getCallsCursor " + id + " " + phoneNumber + " " + name);
				cursor.newRow().add(id).add(phoneNumber).add(name);	
				callCursor.moveToNext();
			}
		}

		return cursor;
	}

	/**
	 * Any exception is logged and turned into a null cursor.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			DebugLog.log("DBProvider.query " + uri.toString());
			Cursor cursor;
			// Query parameters are not part of the path, so feed URIs arrive here as "feeds".
			String lastPathSeg = uri.getLastPathSegment();

			if(lastPathSeg.equals("calls")) {
				cursor = buildCallsCursor();
			}

			else if(lastPathSeg.equals("tasks")) {
				cursor = new TaskCursor();
			}

			else if(lastPathSeg.equals("summary")) {
				cursor = buildSummaryCursor();
			}

			else if(lastPathSeg.equals("events")) {
				cursor = queryEvents(projection, selection, selectionArgs, sortOrder);
			}

			else if(lastPathSeg.equals("email")) {
				// Returns at once, so the email cursor gets no notification URI, unlike the other
				// branches.
				return queryEmail(projection, selection, selectionArgs, sortOrder);
			}

			else {
				DebugLog.log("here");
				// A path with no matcher entry gives NO_MATCH (-1); values()[-1] then throws, and
				// the catch below returns null.
				int index = uriMatcher.match(uri);
				DebugLog.log("sUriMatcher " + index);
				GettingStartedStep table = GettingStartedStep.values()[index];

				String sel = selection;
				sel = addFeedTypeSelection(uri, sel);
				cursor = AppInitializer.query(table.tableName, sel, sortOrder);
			}

			DebugLog.log("DBProvider.query " + uri + " " + cursor);
			// Ties the cursor to the URI, so a notifyChange on it (as EMailReceiver sends for
			// accounts) tells observers of this cursor that the data changed.
			cursor.setNotificationUri(resolver, uri);
			return cursor;
		}
		catch(Exception e) {
			DebugLog.log("DBProvider.query exception");
	        e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the email table, and when MailSource.td.count is above zero combines it with an
	 * EmailCursor. An empty table cursor is closed and replaced; a non-empty one is merged on
	 * emailMergeKey. Being static synchronized, it shares one class lock with queryEvents. Only
	 * selection and sortOrder reach the table query.
	 */
	static synchronized public Cursor queryEmail(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		boolean merge = MailSource.td.count > 0;
		Cursor cursor = null;
		cursor = AppInitializer.query("email", selection, sortOrder);

		if(merge) {
			Cursor tdCursor = new EmailCursor(Prefs.appContext);
			if(cursor != null) {
				if (cursor.getCount() == 0){
					cursor.close();
					cursor = tdCursor;
				}
				else 
					cursor = new MergeCursor(AppInitializer.emailMergeKey, new EmailRowSource(), cursor, tdCursor);
			} else {
				cursor = tdCursor;
			}

		}

		return cursor;
	}

	/**
	 * Follows the same pattern, gated by the touchdown_events preference, which is off by default;
	 * merged rows are ordered by EventDateComparator.
	 */
	static synchronized public Cursor queryEvents(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		cursor = AppInitializer.query("events", selection, sortOrder);

		if(Prefs.prefs.getBoolean("touchdown_events", false)) {
			Cursor tdCursor = new TouchdownEventCursor(Prefs.appContext);
			if (cursor == null){
				cursor = tdCursor;
			}
			else if (cursor.getCount() == 0){
				cursor.close();
				cursor = tdCursor;
			}
			else 
				cursor = new MergeCursor(AppInitializer.eventsMergeKey, new EventRowSource(), new EventDateComparator(), cursor, tdCursor);
		}

		return cursor;
	}

	/**
	 * The uri must be a path registered in the matcher, as with insert and update.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int index = uriMatcher.match(uri);
		GettingStartedStep table = GettingStartedStep.values()[index];
		String sel = selection;
		sel = addFeedTypeSelection(uri, sel);
		AppInitializer.delete(table.tableName, sel);

		return 1;
	}

	/**
	 * Stops at the first null entry: [a, b, null, c] inserts a and b and returns 2. A null array
	 * returns 0.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = 0;
		if(values != null) {
			for(ContentValues cv : values) {
				if (cv != null) {
					insert(uri, cv);
					++count;
				}
				else break;
			}
		}

		return count;
	}

	public Uri insert(Uri uri, ContentValues values) {
		int index = uriMatcher.match(uri);
		GettingStartedStep table = GettingStartedStep.values()[index];
		// The returned Uri is just the string form of AppInitializer.insert's result;
		// EMailReceiver reads it back with Long.valueOf as the new row id.
		return Uri.parse(String.valueOf(AppInitializer.insert(table.tableName, values)));
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int index = uriMatcher.match(uri);
		GettingStartedStep table = GettingStartedStep.values()[index];
		String sel = selection;
		sel = addFeedTypeSelection(uri, sel);
		AppInitializer.update(table.tableName, values, sel, selectionArgs);

		return 0;
	}

	/**
	 * Walks the events in startTime order and inserts a separator row for each day after today.
	 * The row carries that day's date as startTime and the endTime of the day's last event.
	 */
	public static void insertDaySeparators(Context context) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		Cursor cursor = resolver.query(DBProvider.eventsUri, null, null, null, "startTime");
		if(cursor != null) {
			String lastDay = null;
			String lastEndTime = null;
			String startTime;
			String endTime;
			Time now = new Time();
			now.setToNow();
			// With true, format3339 gives only the date part (YYYY-MM-DD), so it compares directly
			// with the ten-character day below.
			String dateString = now.format3339(true);
			int startTimeIndex = cursor.getColumnIndex("startTime");
			int endTimeIndex = cursor.getColumnIndex("endTime");
			for(cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext()) {
				startTime = cursor.getString(startTimeIndex);
				endTime = cursor.getString(endTimeIndex);	
				DebugLog.log("startTime " + startTime);
				DebugLog.log("endTime " + endTime);
				// The first ten characters of startTime are its YYYY-MM-DD date, so startTime must
				// be at least that long.
				String day = startTime.substring(0, 10);

				if(lastDay != null) {
					// Take days A < B, both after today, with events a1, a2, b1. a1 sets lastDay
					// to A, and a2 is not later than A, so it adds nothing. b1 is later than A and
					// today, so a separator for A with a2's endTime is inserted and lastDay
					// becomes B. Days up to today never pass, so they don't move lastDay.
					if(day.compareTo(dateString) > 0 && day.compareTo(lastDay) > 0) {
						DebugLog.log("########### day start " + lastDay);
						values.clear();
						values.put("title", "");
						values.put("startTime", lastDay);
						values.put("endTime", lastEndTime);
						values.put("daystart", View.GONE);
						values.put("formattedDate", App.formatDate(lastDay));
						resolver.insert(DBProvider.eventsUri, values);

						day = startTime.substring(0, 10);
					}
					else {
						// the current day only advances when a separator was inserted
						day = lastDay;
					}
				}

				lastDay = day;
				lastEndTime = endTime;		
			}

			cursor.close();
			// The loop writes a separator only when a later day begins, so the last day's
			// separator is written here. lastEndTime stays null when the cursor had no rows.
			if(lastEndTime != null) {
				DebugLog.log("########### day start");
				values.clear();
				values.put("title", "");
				values.put("startTime", lastDay);
				values.put("endTime", lastEndTime);
				values.put("daystart", View.GONE);
				values.put("formattedDate", App.formatDate(lastDay));
				resolver.insert(DBProvider.eventsUri, values);
			}
		}
	}
}
