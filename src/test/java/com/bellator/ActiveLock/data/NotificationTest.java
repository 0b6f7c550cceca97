package com.bellator.ActiveLock.data;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.stubs.StandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * Stored under the "sms_ringtone" preference and expected back as the notification's sound,
	 * both on the first post and after the repeat.
	 */
	static final String ringtone = "content://media/internal/audio/media/12";
	Application app;
	ShadowNotificationManager notifications;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(StandInProvider.class, "sms");
		Robolectric.setupContentProvider(StandInProvider.class, CallLog.AUTHORITY);
		notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
		alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		// Both flags are refreshed after the providers exist, so each flag reads the newly
		// registered providers before a test inserts anything.
		FeatureFlag.sms.refresh();
		FeatureFlag.calls.refresh();
	}

	/**
	 * Inserts one unread (read = 0) inbox message and refreshes the SMS flag. Two calls in a row
	 * give the count of 2 that the first test checks.
	 */
	void receiveSms(String body) {
		ContentValues values = new ContentValues();
		values.put("address", "5551234567");
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		values.put("thread_id", 3L);
		values.put("read", 0);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		FeatureFlag.sms.refresh();
	}

	/**
	 * Inserts a missed-call row dated one second ahead of now, then refreshes the calls flag.
	 */
	void missCall() {
		ContentValues values = new ContentValues();
		values.put("number", "5550001111");
		values.put("name", "Bob");
		values.put("type", CallLog.Calls.MISSED_TYPE);
		values.put("date", System.currentTimeMillis() + 1000);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		FeatureFlag.calls.refresh();
	}

	/**
	 * Gives back the Intent wrapped by a PendingIntent, so a test can check its action and
	 * component and then hand it to a receiver itself.
	 */
	static Intent saved(android.app.PendingIntent pi) {
		return shadowOf(pi).getSavedIntent();
	}

	@Test
	public void newSmsIsNotifiedRepeatedAndLaunched() {
		Prefs.prefs.edit().putString("sms_ringtone", ringtone).commit();
		receiveSms("Lunch?");
		receiveSms("Now?");
		// The two messages collapse into one notification, and both its title and its number field
		// count them.
		assertEquals(1, notifications.size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("2 new text messages", shadowOf(n).getContentTitle().toString());
		assertEquals(2, n.number);
		assertEquals(Uri.parse(ringtone), n.sound);

		// The repeat alarm rings it once more.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Intent repeat = saved(alarm.operation);
		assertEquals(RepeatRingtoneReceiver.class.getName(), repeat.getComponent().getClassName());
		assertEquals("sms", repeat.getAction());
		((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).cancelAll();
		new RepeatRingtoneReceiver().onReceive(app, repeat);
		assertEquals(Uri.parse(ringtone), notifications.getAllNotifications().get(0).sound);
		// No alarm is left after the repeat, so the ringtone repeats only once.
		assertNull(alarms.getNextScheduledAlarm());

		// A tap dismisses it and opens the messaging app.
		Intent tap = saved(notifications.getAllNotifications().get(0).contentIntent);
		// The tap intent goes to NotificationReceiver, which must both cancel the notification and
		// start the messaging activity.
		assertEquals("Launchsms", tap.getAction());
		new NotificationReceiver().onReceive(app, tap);
		assertEquals(0, notifications.size());
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", launched.getType());
	}

	@Test
	public void clearClearsThemAll() {
		receiveSms("Lunch?");
		missCall();
		assertEquals(2, notifications.size());
		// The call notification is found by its title, so the test does not depend on the order of
		// getAllNotifications.
		Notification calls = null;
		for (Notification n : notifications.getAllNotifications())
			if (shadowOf(n).getContentTitle().toString().equals("1 missed call"))
				calls = n;
		// This test sets no ringtone preference, and the call notification is expected to have no
		// sound.
		assertNull(calls.sound);
		Intent clear = saved(calls.deleteIntent);
		assertEquals("Clear", clear.getAction());
		// Replaying the call notification's delete intent must also clear the SMS notification and
		// leave no alarm scheduled.
		new NotificationReceiver().onReceive(app, clear);
		assertEquals(0, notifications.size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
