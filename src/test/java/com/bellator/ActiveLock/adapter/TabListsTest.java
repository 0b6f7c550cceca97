/*
 * Fills content providers with rows and checks each tab twice: through its adapter, by rendering
 * every row and reading one text view, and through the App tab model, by its count and summary
 * text. Rows for calls, SMS and tasks go to StandInProvider, registered under the authority each
 * tab queries, while email, events and feeds go to DBProvider's URIs. The last test follows a tap
 * on a feed row into ShowSummary and out through a Launcher.
 */
package com.bellator.ActiveLock.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.Launcher;
import com.bellator.ActiveLock.data.DBProvider;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskStore;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.StandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabListsTest {
	static final Uri inbox = Uri.parse("content://sms/inbox");
	Application app;
	ContentResolver resolver;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
	}

	/**
	 * Takes alternating names and values: any Number is stored as a long and anything else is cast
	 * to String, so values("read", 0) puts the long 0. An odd count or a value of another type
	 * throws.
	 */
	static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] instanceof Number)
				v.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
			else
				v.put((String) pairs[i], (String) pairs[i + 1]);
		return v;
	}

	/** The text of the view id in each row of the list, as the list shows it. */
	List<String> shown(TabAdapter adapter, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); ++i)
			texts.add(((TextView) adapter.getView(i, null, new ListView(app)).findViewById(id)).getText().toString());
		return texts;
	}

	@Test
	public void callsTabShowsMissedCallsSinceCleared() {
		Robolectric.setupContentProvider(StandInProvider.class, CallLog.AUTHORITY);
		Prefs.prefs.edit().putBoolean("show_dialer_tab", true).commit();
		// Clearing at 1000 means only missed calls after it count: the ones at 2000 and 3000 show,
		// while the missed call at 500 and the incoming one at 2500 do not. Rows come newest
		// first, a call with no name shows Unknown, and numbers get a dash.
		Prefs.setMissedCleared(1000);
		resolver.insert(CallLog.Calls.CONTENT_URI, values("number", "5551234", "name", "Ann", "type", CallLog.Calls.MISSED_TYPE, "date", 2000));
		resolver.insert(CallLog.Calls.CONTENT_URI, values("number", "5559876", "type", CallLog.Calls.MISSED_TYPE, "date", 3000));
		resolver.insert(CallLog.Calls.CONTENT_URI, values("number", "5550000", "name", "Old", "type", CallLog.Calls.MISSED_TYPE, "date", 500));
		resolver.insert(CallLog.Calls.CONTENT_URI, values("number", "5551111", "name", "Answered", "type", CallLog.Calls.INCOMING_TYPE, "date", 2500));
		CallLogAdapter adapter = new CallLogAdapter();
		assertEquals("[Unknown, Ann]", shown(adapter, R.id.name).toString());
		assertEquals("[555-9876, 555-1234]", shown(adapter, R.id.number).toString());
		App.calls().refresh();
		assertEquals(2, App.calls().count());
		assertEquals("Unknown 555-9876\nAnn 555-1234", App.calls().text().toString());

		// Clearing empties the summary text, and the adapter once it is refreshed.
		App.calls().clear();
		adapter.refresh();
		assertEquals(0, adapter.getCount());
		assertEquals("No missed calls", App.calls().text());
	}

	@Test
	public void smsTabShowsUnreadTextsAndMarkReadMarksOne() {
		Robolectric.setupContentProvider(StandInProvider.class, "sms");
		resolver.insert(inbox, values("address", "5551234", "body", "Hi there", "date", 2000, "thread_id", 4, "read", 0));
		resolver.insert(inbox, values("address", "5559876", "body", "Call me", "date", 3000, "thread_id", 5, "read", 0));
		resolver.insert(inbox, values("address", "5550000", "body", "Seen", "date", 1000, "thread_id", 6, "read", 1));
		App.sms().refresh();
		SmsAdapter adapter = new SmsAdapter();
		// Only the two unread texts show, newest first. markRead(0) marks Call me read in the
		// provider, which leaves two read rows with Call me first by _id and removes it from the
		// list and the summary.
		assertEquals("[Call me, Hi there]", shown(adapter, R.id.summary).toString());
		assertEquals(2, App.sms().count());

		adapter.markRead(0);
		assertEquals("[Hi there]", shown(adapter, R.id.summary).toString());
		Cursor read = resolver.query(inbox, null, "read=1", null, "_id");
		assertEquals(2, read.getCount());
		assertTrue(read.moveToFirst());
		assertEquals("Call me", read.getString(read.getColumnIndex("body")));
		assertEquals("555-1234: Hi there", App.sms().text().toString());
	}

	@Test
	public void emailTabShowsUnreadMailInItsAccountsColour() {
		// The row inserted with no unread value shows, while the one with unread 0 does not; the
		// row's account name and color fill the account text and the colour bar.
		resolver.insert(DBProvider.emailUri, values("name", "Bob", "title", "Lunch", "account_name", "me@home", "color", 0xff3366cc, "date", 2));
		resolver.insert(DBProvider.emailUri, values("name", "Cy", "title", "Read", "unread", 0, "date", 3));
		EmailAdapter adapter = new EmailAdapter();
		assertEquals("[Lunch]", shown(adapter, R.id.title).toString());
		View row = adapter.getView(0, null, new ListView(app));
		assertEquals("me@home", ((TextView) row.findViewById(R.id.account)).getText().toString());
		assertEquals(0xff3366cc, ((ColorDrawable) row.findViewById(R.id.color_bar).getBackground()).getColor());

		App.email().markAllRead();
		assertEquals(0, App.email().count());
		adapter.refresh();
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void eventsTabShowsTheAgendaWithDayHeaders() {
		resolver.insert(DBProvider.eventsUri, values("title", "Dentist", "formattedDate", "9:00 AM", "startTime", "2030-05-02T09:00:00.000Z"));
		resolver.insert(DBProvider.eventsUri, values("title", "Standup", "formattedDate", "8:00 AM", "startTime", "2030-05-01T08:00:00.000Z"));
		resolver.insert(DBProvider.eventsUri, values("title", "", "formattedDate", "Thursday, May 2", "startTime", "2030-05-02", "daystart", View.GONE));
		EventAdapter adapter = new EventAdapter();
		// The shown order matches sorting startTime as text, so the header dated 2030-05-02 falls
		// between the two events. That header row, inserted with daystart set to View.GONE, has no
		// colour bar, and the model counts and lists only the events.
		assertEquals("[8:00 AM, Thursday, May 2, 9:00 AM]", shown(adapter, R.id.time).toString());
		assertEquals(View.GONE, adapter.getView(1, null, new ListView(app)).findViewById(R.id.color_bar).getVisibility());
		App.events().refresh();
		assertEquals(2, App.events().count());
		assertEquals("8:00 AM Standup\n9:00 AM Dentist", App.events().text().toString());
	}

	@Test
	public void tasksTabShowsOpenTasksUpToTheLimit() {
		PackageInfo addon = new PackageInfo();
		addon.packageName = TaskStore.GTasks.packageName;
		addon.versionCode = 7;
		shadowOf(app.getPackageManager()).installPackage(addon);
		Robolectric.setupContentProvider(StandInProvider.class, TaskStore.GTasks.packageName);
		// With the add-on installed and task_limit set to 2, the completed task is skipped and the
		// open tasks stop after Buy milk and Call mom, so Pay rent is left out. viewTaskIntent
		// appends the task id to the tasks URI.
		Prefs.prefs.edit().putString("task_limit", "2").commit();
		String[] titles = { "Buy milk", "Done already", "Call mom", "Pay rent" };
		for (int i = 0; i < titles.length; ++i)
			resolver.insert(TaskStore.GTasks.tasksUri, values("taskId", "t" + i, "title", titles[i], "due", "2030-01-0" + (i + 1),
					"status", i == 1 ? "completed" : "needsAction"));
		TaskAdapter adapter = new TaskAdapter();
		assertEquals("[Buy milk, Call mom]", shown(adapter, R.id.title).toString());
		App.tasks().refresh();
		assertEquals("Buy milk\nCall mom", App.tasks().text().toString());
		assertEquals(TaskStore.GTasks.tasksUri + "/t2", TaskStore.getInstance().viewTaskIntent("t2").getData().toString());
	}

	@Test
	public void feedTabsShowTheirFeedType() {
		// There is one row per feed type; each FeedAdapter shows only its own type, with &amp;
		// shown as &, and the Facebook model shows the fb row.
		for (FeedType type : FeedType.values())
			resolver.insert(DBProvider.rssFeedUri, values("feed_type", type.toString(), "title", type + " &amp; news", "date", 1));
		assertEquals("[twitter & news]", shown(new FeedAdapter(FeedType.twitter), R.id.title).toString());
		App.facebook().refresh();
		assertEquals("fb & news", App.facebook().text());
	}

	@Test
	public void tappingAFeedItemShowsItsSummary() {
		resolver.insert(DBProvider.rssFeedUri, values("feed_type", "rss", "title", "Big news", "url", "http://example.com/a",
				"summary", "<p>Story</p><iframe src=x><iframe></iframe></iframe>end", "date", 2));
		resolver.insert(DBProvider.rssFeedUri, values("feed_type", "rss", "title", "No body", "url", "http://example.com/b", "date", 1));
		final List<Intent> launched = new ArrayList<Intent>();
		Launcher launcher = new Launcher() {
			public void launch(Intent intent) {
				launched.add(intent);
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		list.setAdapter(new FeedAdapter(FeedType.rss));
		list.setOnItemClickListener(new FeedClickListener(activity, launcher));

		shadowOf(list).performItemClick(0);
		ActivityController<FeedClickListener.ShowSummary> summary = Robolectric.buildActivity(
				FeedClickListener.ShowSummary.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("Big news", ((TextView) summary.get().findViewById(R.id.title)).getText().toString());
		// The loaded page holds the URL-encoded summary with the iframes and everything they
		// enclose removed, leaving <p>Story</p>end. More then hands the item's url to the Launcher
		// and finishes the screen.
		String html = shadowOf((WebView) summary.get().findViewById(R.id.webview)).getLastLoadData().data;
		assertTrue(html, html.contains("%3Cp%3EStory%3C%2Fp%3Eend"));
		summary.get().findViewById(R.id.more).performClick();
		assertEquals("http://example.com/a", launched.get(0).getDataString());
		assertTrue(summary.get().isFinishing());

		// A row with no summary shows Summary not available, and Done closes the screen without
		// launching anything, so the launcher still holds one intent.
		shadowOf(list).performItemClick(1);
		summary = Robolectric.buildActivity(FeedClickListener.ShowSummary.class, shadowOf(app).getNextStartedActivity()).setup();
		html = shadowOf((WebView) summary.get().findViewById(R.id.webview)).getLastLoadData().data;
		assertTrue(html, html.contains("Summary not available"));
		summary.get().findViewById(R.id.done).performClick();
		assertTrue(summary.get().isFinishing());
		assertEquals(1, launched.size());
	}
}
