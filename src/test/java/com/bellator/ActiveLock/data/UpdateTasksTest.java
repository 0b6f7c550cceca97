/*
 * Robolectric tests for the background update tasks, each fed by an AtomServer stub that serves
 * Atom entries per user and path and records posted forms. setUp points every service URL
 * preference at the one stub and registers user "me" with password "pw". Each test writes
 * credentials to preferences, runs an AlarmAction straight through AlarmService.onHandleIntent,
 * and then checks the database rows, status fields and started services. Most services are checked
 * with good credentials and then with a bad password. The feed and calendar tests also remove the
 * user name. tearDown stops the stub after every test.
 */
package com.bellator.ActiveLock.data;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.UpdateWidgets;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.AtomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTasksTest {
	Application app;
	AtomServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fresh stub per test, so entries added by one test are not served to the next.
		server = new AtomServer();
		server.addUser("me", "pw");
		Prefs.prefs.edit().putString("calendar_url", server.url()).putString("reader_url", server.url())
				.putString("twitter_url", server.url()).putString("facebook_url", server.url())
				.putString("gv_url", server.url()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds and creates a new AlarmService on each call and runs onHandleIntent synchronously
	 * with the action's name, so the update has finished when run returns.
	 */
	void run(AlarmAction action) {
		Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent().setAction(action.toString()));
	}

	/**
	 * UTC RFC 3339 date-time for gd:when attributes; false asks for the full date-time rather than
	 * the date alone.
	 */
	static String time(long millis) {
		Time t = new Time("UTC");
		t.set(millis);
		return t.format3339(false);
	}

	/**
	 * Adds a calendar entry whose id and title are the same string, so rows can be recognised by
	 * title.
	 */
	static void event(AtomServer server, String title, long start, long end) {
		server.addEntry("me", "/calendar/feeds/default/private/full", "<id>" + title + "</id><title>" + title
				+ "</title><gd:when startTime='" + time(start) + "' endTime='" + time(end) + "'/>");
	}

	/**
	 * Reads the events ordered by startTime. A row whose daystart equals View.GONE is reported as
	 * "day", and the tests treat those rows as day separators.
	 */
	static ArrayList<String> events() {
		ArrayList<String> rows = new ArrayList<String>();
		Cursor c = AppInitializer.query("events", null, "startTime");
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			rows.add(c.getInt(c.getColumnIndex("daystart")) == View.GONE ? "day" : c.getString(c.getColumnIndex("title")));
		c.close();
		return rows;
	}

	/**
	 * Calls the non-public static getAgendaText through reflection, so the widget's message can be
	 * checked without drawing a widget.
	 */
	static String agendaText() throws Exception {
		Method m = WidgetUpdateService.class.getDeclaredMethod("getAgendaText");
		m.setAccessible(true);
		return m.invoke(null).toString();
	}

	/**
	 * Local-time, date-only string, used to count the distinct days that need a separator.
	 */
	static String day(long millis) {
		Time t = new Time();
		t.set(millis);
		return t.format3339(true);
	}

	@Test
	public void calendarFillsTheAgendaWithDaySeparators() throws Exception {
		// With event_days 3 and max_events 3, "ended" is already over and "too far" starts 80 h
		// out, beyond 72 h. The test expects three events plus one separator for each distinct
		// local day.
		long hour = 3600000L, now = System.currentTimeMillis();
		event(server, "ended", now - 3 * hour, now - 2 * hour);
		event(server, "now", now - hour, now + hour);
		event(server, "tomorrow", now + 25 * hour, now + 26 * hour);
		event(server, "later", now + 26 * hour, now + 27 * hour);
		event(server, "after", now + 27 * hour, now + 28 * hour);
		event(server, "too far", now + 80 * hour, now + 81 * hour);
		Prefs.prefs.edit().putBoolean("contact_google", true).putString("username", "me").putString("password", "pw")
				.putString("event_days", "3").putString("max_events", "3").commit();
		run(AlarmAction.UpdateCalendar);
		assertEquals(200, CalendarSync.statusCode);
		// The set merges days that coincide. At 10:00, now + 25 h and now + 26 h fall on the same
		// date and the set holds two days. At 22:30 they straddle midnight and it holds three.
		java.util.HashSet<String> days = new java.util.HashSet<String>(java.util.Arrays.asList(day(now - hour),
				day(now + 25 * hour), day(now + 26 * hour)));
		ArrayList<String> rows = events();
		assertEquals(3 + days.size(), rows.size());
		// The earliest row is the separator for the day of "now", followed by "now" itself.
		assertEquals("[day, now]", rows.subList(0, 2).toString());
		assertTrue(rows.containsAll(java.util.Arrays.asList("tomorrow", "later")));
		// The flag's content counts only event rows, so the separators are not part of this 3.
		assertEquals(3, FeatureFlag.events.content().count());

		// Second pass with a wrong password on an emptied table: the sync should record 401 and
		// ask the widgets to redraw.
		Prefs.prefs.edit().putString("password", "bad").commit();
		AppInitializer.delete("events", null);
		FeatureFlag.events.refresh();
		// Clearing the started-services queue means assertWidgetsRedrawn sees the service started
		// by this run and not one from the first run.
		shadowOf(app).clearStartedServices();
		run(AlarmAction.UpdateCalendar);
		assertEquals(401, CalendarSync.statusCode);
		assertWidgetsRedrawn();
		assertTrue(agendaText().startsWith("Authorization failed."));
		// With no user name, the agenda asks the user to launch the app instead of reporting the
		// failed authorisation.
		Prefs.prefs.edit().remove("username").commit();
		assertTrue(agendaText().startsWith("Please launch Executive Assistant"));
	}

	/**
	 * Takes the next started service from the queue, so callers clear the queue first when earlier
	 * runs may have started services.
	 */
	void assertWidgetsRedrawn() {
		assertEquals(UpdateWidgets.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pruneRemovesEventsThatHavePassedKeepsTheirDaysAndSchedulesTheNext() {
		long hour = 3600000L, now = System.currentTimeMillis();
		Time midnight = new Time();
		midnight.set(now);
		// Zeroing hour, minute and second makes today the local midnight that begins the current
		// day.
		midnight.hour = midnight.minute = midnight.second = 0;
		long today = midnight.toMillis(false);
		// the day's last to start ends first
		String[] titles = { "running", "ahead", "ended", "tomorrow" };
		// "running" and "ahead" began at midnight and end hours from now, "ended" closed three
		// seconds after midnight, and "tomorrow" lies 25 h ahead.
		long[][] times = { { today, now + 2 * hour }, { today + 1000, now + 3 * hour }, { today + 2000, today + 3000 },
				{ today + 25 * hour, today + 26 * hour } };
		for (int i = 0; i < titles.length; i++) {
			android.content.ContentValues v = new android.content.ContentValues();
			v.put("title", titles[i]);
			// Times are written through CalendarSync.format, in the same form the sync stores
			// them.
			v.put("startTime", CalendarSync.format(times[i][0]));
			v.put("endTime", CalendarSync.format(times[i][1]));
			AppInitializer.insert("events", v);
		}
		// Separators are inserted before pruning, so the test can check that prune keeps a day
		// while that day still has events.
		DBProvider.insertDaySeparators(app);
		run(AlarmAction.Prune);
		// Only "ended" is removed, and today's separator stays because "running" and "ahead"
		// remain.
		assertEquals("[day, running, ahead, day, tomorrow]", events().toString());
		android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
		// The next alarm is expected at the earliest remaining end, "running" at now + 2 h. Whole
		// seconds are compared, because the alarm and the test each read the clock.
		assertEquals((now + 2 * hour) / 1000, shadowOf(am).peekNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void readerFillsTheFeedsTabAndTellsOfBadCredentials() {
		server.addEntry("me", "/reader/atom/user/-/state/com.google/reading-list", "<id>r1</id><title>News</title>"
				+ "<source><title>Blog</title></source><link href='http://x/1'/><published>2024-01-01T10:00:00Z</published>");
		Prefs.prefs.edit().putString("reader_name", "me").putString("reader_password", "pw").commit();
		run(AlarmAction.UpdateFeeds);
		assertEquals(1, FeatureFlag.feeds.content().count());
		Cursor c = AppInitializer.query("feeds", null);
		c.moveToFirst();
		// The source title comes from the entry's nested source element, and the url from its link
		// href.
		assertEquals("Blog", c.getString(c.getColumnIndex("source_title")));
		assertEquals("http://x/1", c.getString(c.getColumnIndex("url")));
		assertEquals("rss", c.getString(c.getColumnIndex("feed_type")));
		c.close();
		assertFalse(FeedUpdateTask.authFailed());

		Prefs.prefs.edit().putString("reader_password", "bad").commit();
		shadowOf(app).clearStartedServices();
		run(AlarmAction.UpdateFeeds);
		// A wrong reader password sets the auth-failure flag and also asks the widgets to redraw.
		assertTrue(FeedUpdateTask.authFailed());
		assertWidgetsRedrawn();
		Prefs.prefs.edit().remove("reader_name").commit();
		run(AlarmAction.UpdateFeeds);
		// Once the user name is removed, the run reports no auth failure.
		assertFalse(FeedUpdateTask.authFailed());
	}

	/** Turns the tab on in Settings and answers the connect prompt. */
	CheckBoxPreference connect(String key, String user, String password) {
		// Opens the real settings activity, so the tab preference carries its production listener.
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		CheckBoxPreference pref = (CheckBoxPreference) prefs.findPreference(key);
		// Starts unchecked, so the listener sees a change from off to on.
		pref.setChecked(false);
		// The listener refuses the raw change and shows the connect prompt instead. The box is
		// later expected to be checked by the time connect returns.
		assertFalse(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, true));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.username)).setText(user);
		((EditText) d.findViewById(R.id.password)).setText(password);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the positive button run before the preference
		// is returned.
		shadowOf(getMainLooper()).idle();
		return pref;
	}

	/**
	 * Adds an entry by author "Ann" with a fixed updated time; the id and title are the same
	 * string.
	 */
	static void post(AtomServer server, String path, String id) {
		server.addEntry("me", path, "<id>" + id + "</id><title>" + id + "</title><author><name>Ann</name></author>"
				+ "<updated>2024-01-01T10:00:00Z</updated>");
	}

	@Test
	public void twitterConnectReplacesTheOldSignInAndTheUpdateFillsTheTab() {
		post(server, "/1/statuses/home_timeline.atom", "t1");
		Prefs.prefs.edit().putString("twitter_username", "old").commit();
		run(AlarmAction.UpdateTweets);
		// With only the "twitter_username" preference set, an update stores no tweets.
		assertEquals(0, FeatureFlag.tweets.content().count());

		assertTrue(connect("show_twitter_tab", "me", "pw").isChecked());
		// After connecting, Prefs.hasTwitterAccount reports false, so the old "twitter_username"
		// sign-in no longer counts.
		assertFalse(Prefs.hasTwitterAccount());
		// Connecting starts an UpdateTweets service at once. The test then runs that update
		// itself.
		assertEquals("UpdateTweets", shadowOf(app).getNextStartedService().getAction());
		run(AlarmAction.UpdateTweets);
		assertEquals(1, FeatureFlag.tweets.content().count());
		assertFalse(Credentials.authFailed());

		Prefs.prefs.edit().putString(Credentials.passwordKey, "bad").commit();
		run(AlarmAction.UpdateTweets);
		assertTrue(Credentials.authFailed());
	}

	@Test
	public void facebookConnectKeepsTheSessionAndTellsOfRefusalAndErrors() {
		post(server, "/me/home", "f1");
		connect("show_facebook_tab", "me", "pw");
		// The Facebook connect stores its user name in the separate "facebook-session" preferences
		// file rather than in Prefs.prefs.
		assertEquals("me", app.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getString("username", null));
		run(AlarmAction.UpdateFB);
		assertEquals(1, FeatureFlag.fb.content().count());
		assertEquals(FacebookUpdateTask.Status.ok, FacebookUpdateTask.status());

		// A bad session password gives PermissionDenied. Stopping the stub afterwards gives Error,
		// which separates a refusal from a failed connection.
		app.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit().putString("password", "bad").commit();
		run(AlarmAction.UpdateFB);
		assertEquals(FacebookUpdateTask.Status.PermissionDenied, FacebookUpdateTask.status());
		server.stop();
		run(AlarmAction.UpdateFB);
		assertEquals(FacebookUpdateTask.Status.Error, FacebookUpdateTask.status());
	}

	@Test
	public void googleVoiceTextsJoinTheSmsTabAndRepliesReachTheService() {
		server.addEntry("me", "/voice/inbox/recent/sms/", "<id>g1</id><content>Call me</content>"
				+ "<author><name>Bob</name><uri>tel:+15551234</uri></author><updated>2024-01-01T10:00:00Z</updated>");
		Prefs.prefs.edit().putBoolean("show_gv", true).putString("gv_name", "me").putString("gv_password", "pw").commit();
		run(AlarmAction.UpdateGV);
		Cursor c = AppInitializer.query("sms", AppInitializer.whereText("send_mode", "gvText"));
		assertTrue(c.moveToFirst());
		// The address is the author's uri without its "tel:" prefix.
		assertEquals("+15551234", c.getString(c.getColumnIndex("address")));
		assertEquals("Call me", c.getString(c.getColumnIndex("body")));
		c.close();
		assertTrue(FeatureFlag.sms.content().text().toString().contains("Call me"));

		assertTrue(GoogleVoiceTask.send("+15551234", "On my way"));
		// The stub records the form as posted: "+" is encoded as %2B and spaces as "+".
		assertEquals("[user=me&phoneNumber=%2B15551234&text=On+my+way]", server.posted("/voice/sms/send/").toString());
		Prefs.prefs.edit().putString("gv_password", "bad").commit();
		// With a wrong password, send returns false instead of throwing.
		assertFalse(GoogleVoiceTask.send("+15551234", "again"));
	}
}
