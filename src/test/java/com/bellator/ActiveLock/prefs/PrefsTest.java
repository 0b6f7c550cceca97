/*
 * Robolectric tests for the settings screen. Each test builds the Prefs activity, calls
 * preference, click and dialog listeners directly, and then checks stored preferences, FeatureFlag
 * state, alarms, and the activities or services that were started. setUp resets App.buildType and
 * IconPreference.changed, removes show_dialer_tab, and clears the started-services queue, so queue
 * reads see only what the test triggered. The helpers change, click and positive stand in for the
 * UI, and two of them idle the main looper so that posted work has run before a test asserts.
 */
package com.bellator.ActiveLock.prefs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.Accounts;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.data.BackupRestore;
import com.bellator.ActiveLock.widgets.UpdateWidgets;
import com.bellator.ActiveLock.widgets.WidgetOptions;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.StandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	Application app;
	Prefs prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The host has no telephony: the app's start turned the dialer tab off.
		Prefs.prefs.edit().remove("show_dialer_tab").commit();
		// App.buildType and IconPreference.changed are static, so they are reset before each test.
		App.buildType = 0;
		IconPreference.changed = false;
		prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		// Building the activity may start services. Clearing them here keeps widgetsAsked and
		// getNextStartedService limited to the test's own actions.
		shadowOf(app).clearStartedServices();
	}

	/** Changes a setting as its checkbox, list or text entry does: the listener may refuse it. */
	static boolean change(Preference pref, Object value) {
		Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
		// A listener that returns false vetoes the value and nothing is stored, as with a real
		// preference.
		if (listener != null && !listener.onPreferenceChange(pref, value))
			return false;
		// A checkbox is set through setChecked. Any other preference is written as a string under
		// its own key.
		if (pref instanceof CheckBoxPreference)
			((CheckBoxPreference) pref).setChecked((Boolean) value);
		else
			Prefs.prefs.edit().putString(pref.getKey(), (String) value).commit();
		return true;
	}

	/**
	 * Runs the preference's click listener and idles the looper, so any dialog or activity it
	 * posts is in place for the next step.
	 */
	void click(String key) {
		Preference pref = prefs.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		shadowOf(getMainLooper()).idle();
	}

	static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Consumes the next started service, so consecutive calls look at consecutive services. It is
	 * true only for an UpdateWidgets start.
	 */
	boolean widgetsAsked() {
		Intent service = shadowOf(app).getNextStartedService();
		return service != null && UpdateWidgets.class.getName().equals(service.getComponent().getClassName());
	}

	@Test
	public void settingsOpensFromMainMenu() {
		ActiveLock main = Robolectric.buildActivity(ActiveLock.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		assertEquals(Prefs.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void tabToggleTurnsTabOffAndWidgetsFollow() {
		assertTrue(FeatureFlag.email.isEnabled());
		assertTrue(change(prefs.findPreference("show_email_tab"), false));
		assertFalse(FeatureFlag.email.isEnabled());
		assertTrue(widgetsAsked());
		assertTrue(change(prefs.findPreference("show_feed_tab"), true));
		assertTrue(FeatureFlag.feeds.isEnabled());
	}

	@Test
	public void frequencyChangeReschedulesItsUpdate() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		assertTrue(change(prefs.findPreference("feed_frequency"), "30"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// "30" is read as minutes: 30 × 60000 = 1,800,000 ms between feed updates.
		assertEquals(30 * 60000L, alarm.getIntervalMs());
		// The alarm's operation equals AlarmAction.UpdateFeeds.getPendingIntent(), which ties it
		// to feed updates.
		assertEquals(AlarmAction.UpdateFeeds.getPendingIntent(), alarm.operation);
		assertTrue(change(prefs.findPreference("feed_frequency"), "0"));
		// A frequency of "0" removes the feed alarm.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void credentialsDialogSavesAndStartsUpdate() {
		click("gv_creds");
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		// The credentials dialog's view is a LinearLayout whose first child is the user field and
		// whose second is the password field.
		LinearLayout fields = (LinearLayout) shadowOf((android.app.AlertDialog) dialog).getView();
		((EditText) fields.getChildAt(0)).setText("me@example.com");
		((EditText) fields.getChildAt(1)).setText("pw");
		positive();
		assertEquals("me@example.com", Prefs.getGvCredentials().getUserName());
		assertEquals("pw", Prefs.getGvCredentials().getPassword());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		// Saving credentials starts AlarmService with the UpdateGV action, so an update follows at
		// once.
		assertEquals("UpdateGV", service.getAction());
	}

	@Test
	public void widgetEntriesUpdateWidgets() {
		assertTrue(change(prefs.findPreference("theme"), "2"));
		assertTrue(widgetsAsked());
		assertEquals(2, Prefs.getThemeIndex());
		assertTrue(change(prefs.findPreference("scroll_if_possible"), true));
		assertTrue(widgetsAsked());
		click("widget_color");
		assertEquals(WidgetOptions.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void runWhenLockedAndLandingPadExcludeEachOther() {
		CheckBoxPreference run = (CheckBoxPreference) prefs.findPreference("run_when_locked");
		CheckBoxPreference pad = (CheckBoxPreference) prefs.findPreference("landing_pad");
		// Turning either checkbox on unchecks the other, whichever was set first.
		change(pad, true);
		assertTrue(Prefs.isLandingPadOn(app));
		change(run, true);
		assertFalse(pad.isChecked());
		assertTrue(Prefs.isRunWhenLocked(app));
		change(pad, true);
		assertFalse(run.isChecked());
		assertTrue(Prefs.isLandingPadOn(app));
	}

	@Test
	public void pinAndRingtoneAreKept() {
		click("pin");
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("1234");
		positive();
		assertEquals("1234", Prefs.prefs.getString("pin", null));
		// An empty ringtone means silent. The listener stores "" under "sms_ringtone" and the
		// summary reads "Silent".
		assertTrue(change(prefs.findPreference("notify_sms"), ""));
		assertEquals("", Prefs.prefs.getString("sms_ringtone", null));
		assertEquals("Silent", prefs.findPreference("notify_sms").getSummary());
	}

	@Test
	public void customIconAndAppChoiceArePickedAndKept() throws Exception {
		ComponentName other = new ComponentName("com.example.mail", "com.example.mail.Main");
		// Adds a launcher activity labelled "Mail", so it shows up in the icon and app choosers.
		installApp(other);
		click(Prefs.customIconKey(FeatureFlag.email));
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The search begins at item 1, skipping the list's first entry, and stops at "Mail".
		int item = 1;
		while (!"Mail".equals(dialog.getListView().getAdapter().getItem(item)))
			++item;
		shadowOf(dialog).clickOnItem(item);
		assertEquals(other.flattenToString(), Prefs.prefs.getString(Prefs.customIconKey(FeatureFlag.email), null));
		assertTrue(IconPreference.changed);
		// Clearing customIcon first shows that loadIcon rebuilds the icon from the stored
		// component.
		FeatureFlag.email.customIcon = null;
		IconPreference.loadIcon(app, FeatureFlag.email);
		assertNotNull(FeatureFlag.email.customIcon);

		click("voicemail_app");
		Intent pick = shadowOf(prefs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		// Plays the picker's result back to the activity as if the user had chosen the Mail
		// activity.
		shadowOf(prefs).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(other));
		assertEquals("Mail", prefs.findPreference("voicemail_app").getSummary().toString());
		Prefs.prefs.edit().putBoolean("use_voicemail_app", true).commit();
		// Once use_voicemail_app is on, the voicemail intent targets the picked component.
		assertEquals(other, Prefs.getVoicemailIntent().getComponent());
	}

	void installApp(ComponentName component) throws Exception {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(component).nonLocalizedLabel = "Mail";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, launcher);
	}

	@Test
	public void entriesOpenTheirScreens() {
		assertEquals("Manage accounts", prefs.findPreference("accounts").getTitle().toString());
		click("accounts");
		assertEquals(Accounts.class.getName(), nextActivity().getComponent().getClassName());
		click("backup_restore");
		assertEquals(BackupRestore.class.getName(), nextActivity().getComponent().getClassName());
		// Opening backup and restore also finishes the settings activity.
		assertTrue(prefs.isFinishing());
		click("tab_order");
		assertEquals(Reorder.class.getName(), nextActivity().getComponent().getClassName());
		click("calendar_options");
		assertEquals(CalendarPrefs.class.getName(), nextActivity().getComponent().getClassName());
		click("more_apps");
		assertEquals("market://search?q=pub:Bellator", nextActivity().getDataString());
	}

	@Test
	public void summaryDialogStoresChoiceAndNoneTurnsSummaryOff() {
		CheckBoxPreference summary = (CheckBoxPreference) prefs.findPreference("show_summary");
		// The listener refuses the value, yet the box reads checked, and a dialog listing the
		// summary tabs appears once the looper idles.
		assertFalse(change(summary, true));
		assertTrue(summary.isChecked());
		shadowOf(getMainLooper()).idle();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Calls, SMS, Email and Calendar are on by default, all in the summary.
		assertEquals(4, dialog.getListView().getCount());
		// Item 1 is SMS. Clicking it takes SMS out of the summary while Calls stays in.
		shadowOf(dialog).clickOnItem(1);
		positive();
		assertFalse(FeatureFlag.sms.isInSummary());
		assertTrue(FeatureFlag.calls.isInSummary());
		assertTrue(summary.isChecked());

		click("choose_summary_tabs");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Unchecking the other three leaves no tab in the summary, and saving that turns the
		// summary checkbox off.
		for (int i : new int[] { 0, 2, 3 })
			shadowOf(dialog).clickOnItem(i);
		positive();
		assertFalse(summary.isChecked());
	}

	@Test
	public void summaryNeedsAnEnabledTab() {
		// Every summary tab is disabled, so turning the summary on is refused with a toast.
		for (FeatureFlag tab : Prefs.summaryTabs)
			Prefs.prefs.edit().putBoolean(tab.enableKey, false).commit();
		CheckBoxPreference summary = (CheckBoxPreference) prefs.findPreference("show_summary");
		change(summary, true);
		assertFalse(summary.isChecked());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Summary tab requres at least 1"));
	}

	@Test
	public void portraitModeRestartsMainScreen() {
		assertTrue(change(prefs.findPreference("force_portrait_mode"), true));
		// Turning on portrait mode sets the same IconPreference.changed flag that an icon choice
		// sets.
		assertTrue(IconPreference.changed);
	}

	@Test
	public void addonUpdateDialogsOpenTheStore() {
		PackageInfo addon = new PackageInfo();
		addon.packageName = "com.bellator.mailprovider";
		addon.versionCode = 4;
		shadowOf(app.getPackageManager()).installPackage(addon);
		Prefs.prefs.edit().putBoolean("use_mail_protocol", true).commit();
		// An installed mail add-on at version 4 makes the check show an update dialog, and its
		// positive button opens the store page.
		Prefs.checkMailProtocolUpdate(prefs);
		positive();
		assertEquals("market://details?id=com.bellator.mailprovider", nextActivity().getDataString());

		// Returns true here because the Tasks add-on is not installed, and the dialog it shows
		// leads to the add-on's store page.
		assertTrue(prefs.ensureTasksAddon((CheckBoxPreference) prefs.findPreference("show_tasks_tab")));
		positive();
		assertEquals("market://details?id=com.bellator.tasksaddon", nextActivity().getDataString());
		// Once the add-on is installed the Tasks tab turns on.
		PackageInfo tasks = new PackageInfo();
		tasks.packageName = TaskStore.GTasks.packageName;
		tasks.versionCode = 7;
		shadowOf(app.getPackageManager()).installPackage(tasks);
		// The package-added broadcast names the newly installed add-on, and the receiver answers
		// it by turning the Tasks tab on.
		prefs.packageReceiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + tasks.packageName)));
		assertTrue(FeatureFlag.tasks.isEnabled());
	}

	@Test
	public void taskSourceAndLimitChangeTheTasksTab() {
		Preference tasksTab = prefs.findPreference("show_tasks_tab");
		// No add-on: the tab stays off and the update dialog offers it.
		assertFalse(change(tasksTab, true));
		assertEquals("Need to update Tasks add-on", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		PackageInfo addon = new PackageInfo();
		addon.packageName = TaskStore.GTasks.packageName;
		addon.versionCode = 7;
		shadowOf(app.getPackageManager()).installPackage(addon);
		Robolectric.setupContentProvider(StandInProvider.class, addon.packageName);
		for (String title : new String[] { "Buy milk", "Call mom", "Pay rent" }) {
			ContentValues task = new ContentValues();
			task.put("taskId", title);
			task.put("title", title);
			task.put("due", "2030-01-01");
			task.put("status", "needsAction");
			app.getContentResolver().insert(TaskStore.GTasks.tasksUri, task);
		}
		click("task_provider");
		// Item 0 of the provider chooser stores "GTasks".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("GTasks", Prefs.prefs.getString("task_provider", null));
		assertTrue(change(tasksTab, true));
		assertEquals("Using: Google Tasks", tasksTab.getSummary());
		assertEquals(3, FeatureFlag.tasks.content().count());
		// A limit of "none" is refused, and "2" trims the tab's content from three tasks to two.
		assertFalse(change(prefs.findPreference("task_limit"), "none"));
		assertTrue(change(prefs.findPreference("task_limit"), "2"));
		assertEquals(2, FeatureFlag.tasks.content().count());
	}

	@Test
	public void calendarOptionsAreKept() {
		CalendarPrefs calendar = Robolectric.buildActivity(CalendarPrefs.class).setup().get();
		change(calendar.findPreference("contact_google"), true);
		change(calendar.findPreference("event_days"), "7");
		change(calendar.findPreference("max_events"), "50");
		assertFalse(Prefs.isGoogleContactsOff(app));
		// "7" and "50" are stored as strings and read back as ints through the Prefs getters.
		assertEquals(7, Prefs.getEventDays());
		assertEquals(50, Prefs.getMaxEvents());
	}
}
