/*
 * Tests DBProvider's content URIs through the ContentResolver: insert, bulk insert, update, delete
 * and query on each table, feed filtering by feed_type, the summary cursor, and merging rows from
 * the touchdown authority into events and email. The values helper builds rows from name/value
 * pairs. The column helper reads one column of a query in a given sort order. The row helper adds
 * a URI's feed_type parameter to the row it builds.
 */
package com.bellator.ActiveLock.data;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.StandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {
	Application app;
	ContentResolver resolver;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
	}

	static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			v.put((String) pairs[i], pairs[i + 1] == null ? null : pairs[i + 1].toString());
		return v;
	}

	List<String> column(Uri uri, String column, String sort) {
		List<String> list = new ArrayList<String>();
		Cursor c = resolver.query(uri, null, null, null, sort);
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			list.add(c.getString(c.getColumnIndex(column)));
		c.close();
		return list;
	}

	/**
	 * Copies the URI's feed_type query parameter, when present, into the row, so a row inserted
	 * through a feed URI carries that type.
	 */
	ContentValues row(Uri uri, String column, String value) {
		ContentValues v = values(column, value);
		if (uri.getQueryParameter("feed_type") != null)
			v.put("feed_type", uri.getQueryParameter("feed_type"));
		return v;
	}

	@Test
	public void tablesTakeQueryInsertUpdateDeleteAndBulkInsert() {
		Uri[] uris = { DBProvider.widgetsUri, DBProvider.accountsUri, DBProvider.calendarsUri, DBProvider.emailUri,
			DBProvider.eventsUri, DBProvider.smsUri, DBProvider.rssFeedUri };
		String[] columns = { "name", "username", "title", "title", "title", "body", "title" };
		for (int i = 0; i < uris.length; ++i) {
			Uri uri = uris[i];
			String col = columns[i];
			// bulk insert stops at the first null
			assertEquals(2, resolver.bulkInsert(uri,
					new ContentValues[] { row(uri, col, "a"), row(uri, col, "b"), null, row(uri, col, "never") }));
			resolver.insert(uri, row(uri, col, "c"));
			resolver.update(uri, values(col, "B"), col + "=?", new String[] { "b" });
			resolver.delete(uri, col + "='a'", null);
			assertEquals(uri.toString(), "[c, B]", column(uri, col, col + " DESC").toString());
		}
	}

	@Test
	public void feedUrisKeepToTheirFeedType() {
		for (FeedType type : FeedType.values())
			resolver.insert(DBProvider.rssFeedUri, values("feed_type", type, "title", type + " item"));
		assertEquals("[twitter item]", column(DBProvider.tweetsFeedUri, "title", null).toString());
		resolver.delete(DBProvider.facebookFeedUri, null, null);
		assertEquals("[rss item, twitter item]", column(Uri.parse(DBProvider.baseUri + "feeds"), "title", "title").toString());
	}

	@Test
	public void summaryHasTheNextAlarmThenEachEnabledSummaryTab() {
		Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, "Mon 7:00");
		Prefs.prefs.edit().putBoolean("show_dialer_tab", true).putBoolean("show_sms_tab", false).putBoolean("in_summary.events", false)
				.putLong("missedCleared", 0).commit();
		Robolectric.setupContentProvider(StandInProvider.class, CallLog.AUTHORITY);
		resolver.insert(CallLog.Calls.CONTENT_URI, values("number", "5551234", "name", "Ann", "type",
				CallLog.Calls.MISSED_TYPE, "date", 1000));
		resolver.insert(DBProvider.emailUri, values("name", "Bob", "title", "Lunch", "date", 5));
		// refresh runs after the call and email rows exist, so the summary query sees them.
		App.instance().refresh();

		Cursor c = resolver.query(DBProvider.summaryUri, null, null, null, null);
		List<String> rows = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2));
		assertEquals(R.drawable.ic_lock_idle_alarm + "|Mon 7:00|", rows.get(0));
		assertEquals(R.drawable.ic_tab_calls + "|Ann 555-1234|calls", rows.get(1));
		assertEquals(R.drawable.ic_tab_email + "|Bob: Lunch|email", rows.get(2));
		assertEquals(3, rows.size());
	}

	@Test
	public void touchDownEventsMergeInDateOrder() {
		Prefs.prefs.edit().putBoolean("touchdown_events", true).commit();
		Robolectric.setupContentProvider(StandInProvider.class, EmailCursor.touchdownAuthority);
		long soon = System.currentTimeMillis() + 3600000L;
		resolver.insert(TouchdownEventCursor.eventsUri, values("uid", "u1", "subject", "TD meeting", "location", "Room 1", "start", soon,
				"end", soon + 1000, "all_day", 0));
		resolver.insert(TouchdownEventCursor.eventsUri, values("uid", "u0", "subject", "TD past", "location", "", "start", 0,
				"end", 1000, "all_day", 0));
		resolver.insert(DBProvider.eventsUri, values("eventId", "1", "title", "First", "startTime", "2000-01-01T09:00:00.000Z"));
		resolver.insert(DBProvider.eventsUri, values("eventId", "2", "title", "Last", "startTime", "2999-01-01T09:00:00.000Z"));
		assertEquals("[First, TD meeting, Last]", column(DBProvider.eventsUri, "title", "startTime").toString());
	}

	@Test
	public void touchDownMailMergesOnceWithTheAccountsColour() {
		resolver.insert(DBProvider.accountsUri, values("username", "me@work", "account_type", MailSource.td, "color", 0xff00ff00));
		App.reloadAccounts();
		Robolectric.setupContentProvider(StandInProvider.class, EmailCursor.touchdownAuthority);
		resolver.insert(EmailCursor.messagesUri, values("sender", "Cy", "subject", "Report", "preview", "p", "received", 7, "read", 0));
		resolver.insert(EmailCursor.messagesUri, values("sender", "Di", "subject", "Old", "preview", "p", "received", 6, "read", 1));
		resolver.insert(DBProvider.emailUri, values("message_id", "td:1", "name", "Cy", "title", "Report"));
		resolver.insert(DBProvider.emailUri, values("message_id", "g1", "name", "Ed", "title", "Hi"));
		assertEquals("[Report, Hi]", column(DBProvider.emailUri, "title", null).toString());
		resolver.delete(DBProvider.emailUri, null, null);
		Cursor c = resolver.query(DBProvider.emailUri, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("me@work Report " + 0xff00ff00, c.getString(c.getColumnIndex("account_name")) + " "
				+ c.getString(c.getColumnIndex("title")) + " " + c.getInt(c.getColumnIndex("color")));
		assertEquals(1, c.getCount());
	}
}
