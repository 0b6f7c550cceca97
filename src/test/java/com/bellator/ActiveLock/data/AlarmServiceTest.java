/*
 * Tests how AlarmService schedules repeating updates and what running each action does. setUp
 * zeros every MailSource count, clears App.oneShotEmailUpdate and keeps the AlarmManager shadow,
 * so each test starts with no mail accounts and no pending one-shot update. Tests then schedule an
 * action and check the alarm's interval and type, or run actions directly through onHandleIntent.
 */
package com.bellator.ActiveLock.data;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.UpdateWidgets;
import com.bellator.stubs.AtomServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	Application app;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		for (MailSource source : MailSource.values())
			source.count = 0;
		App.oneShotEmailUpdate = false;
		alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	}

	/** The alarm goes off: AlarmReceiver passes it on to AlarmService, which runs its task. */
	Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The alarm's saved intent goes through the receiver. The service intent it started is
		// then run inline and returned, so the caller can check which action ran.
		new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AlarmService.class, service).create().get().onHandleIntent(service);
		return service;
	}

	@Test
	public void updateIsScheduledAtItsFrequencyAndItsAlarmRunsTheTask() throws Exception {
		AtomServer server = new AtomServer();
		server.addUser("me@example.com", "pw");
		server.addEntry("me@example.com", "/voice/inbox/recent/sms/", "<id>gv1</id><title>Call me</title>"
				+ "<content>Call me</content><updated>2026-01-01T10:00:00Z</updated>"
				+ "<author><name>Ann</name><uri>tel:5559876543</uri></author>");
		Prefs.prefs.edit().putBoolean("show_gv", true).putString("gv_url", server.url()).putString("gv_name", "me@example.com")
				.putString("gv_password", "pw").putString("gv_frequency", "45").commit();
		AlarmService.scheduleAction(app, AlarmAction.UpdateGV);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(45 * 60000L, alarm.getIntervalMs());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals("UpdateGV", fire(alarm).getAction());
		// The fetch already ran synchronously inside fire, so the server can be stopped before the
		// content is checked.
		server.stop();
		assertEquals(1, FeatureFlag.sms.content().count());
		assertTrue(FeatureFlag.sms.content().text().toString().contains("Call me"));
	}

	@Test
	public void emailAlarmOnlyWithNetworkMailAccounts() {
		EmailUpdateTask.errorCount = 3;
		AlarmService.scheduleAction(app, AlarmAction.UpdateEmail);
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(0, EmailUpdateTask.errorCount);

		MailSource.get_from_google.count = 1;
		Prefs.prefs.edit().putString("email_frequency", "10").commit();
		AlarmService.scheduleEmailUpdate(app);
		assertEquals(10 * 60000L, alarms.getNextScheduledAlarm().getIntervalMs());

		App.oneShotEmailUpdate = true;
		AlarmService.scheduleAction(app, AlarmAction.UpdateEmail);
		assertEquals(0, alarms.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void refreshAllSourcesStartsMailSyncsAndUpdatesWidgets() {
		MailSource.k9.count = 1;
		MailSource.td.count = 2;
		// Clearing earlier starts means the loop below sees only what this run started.
		shadowOf(app).clearStartedServices();
		Intent run = new Intent(app, AlarmService.class).setAction(AlarmAction.UpdateIfNeeded.toString());
		Robolectric.buildService(AlarmService.class, run).create().get().onHandleIntent(run);
		List<String> started = new ArrayList<String>();
		// Drains the started-service queue, recording each as "class:action".
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			started.add(i.getComponent().getClassName() + ":" + i.getAction());
		assertTrue(started.toString(), started.contains(AlarmService.class.getName() + ":UpdateK9Msgs"));
		assertTrue(started.toString(), started.contains(AlarmService.class.getName() + ":UpdateTDMsgs"));
		assertFalse(started.toString(), started.contains(AlarmService.class.getName() + ":UpdatePhoneDBMsgs"));
		assertTrue(started.toString(), started.contains(UpdateWidgets.class.getName() + ":null"));
	}
}
