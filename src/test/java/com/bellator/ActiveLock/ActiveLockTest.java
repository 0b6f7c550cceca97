/*
 * Robolectric tests of the main lock screen activity and its lock service, driven through the
 * entry points the system uses: launch intents, list taps, touch and key events, menu items,
 * broadcasts and activity results. Each test seeds preferences, system settings or content rows,
 * starts the activity, and then idles the shadow main looper to run queued work. It then checks
 * views, toasts, dialogs and the activities or services that were started. The static lock flags
 * are reset before each test because they outlive any one activity.
 */
package com.bellator.ActiveLock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.lockscreen.ActiveLockService;
import com.bellator.ActiveLock.lockscreen.Unlock;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.WidgetOptions;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.StandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveLockTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Preferences are written before any activity starts, so the first layout already reflects
		// them.
		Prefs.prefs.edit().putBoolean("gettingStarted", false).putBoolean("show_dialer_tab", true).commit();
		// Both flags are statics that keep their values across tests in one run, so a test that
		// locks the screen would otherwise leave later activities locked.
		ActiveLock.screenLocked = false;
		LockController.resuming = false;
	}

	ActiveLock start(Intent intent) {
		// setup() takes the activity through create, start, resume and becoming visible; a null
		// intent gives the runner's default launch intent.
		return Robolectric.buildActivity(ActiveLock.class, intent).setup().get();
	}

	static String text(ActiveLock a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until ok holds (RefreshTask reads the tabs off the main thread). */
	static void waitFor(Callable<Boolean> ok) throws Exception {
		// The loop runs at most 1000 rounds of 10 ms, about 10 s. If ok never holds, the loop just
		// ends and the caller's assertion reports the failure.
		for (int i = 0; i < 1000 && !ok.call(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	static String rowText(ActiveLock a, int row) {
		// The row view is built straight from the adapter, so its text does not depend on the
		// ListView having laid that row out.
		View v = a.summaryAdapter.getView(row, null, (ListView) a.findViewById(R.id.main_list));
		return ((TextView) v.findViewById(R.id.summary_text)).getText().toString();
	}

	@Test
	public void mainScreenShowsDateBatteryIfFoundAlarmAndSummary() throws Exception {
		// Seeds the if-found number, the system's next-alarm text and one unread email row before
		// the activity starts.
		Prefs.prefs.edit().putString("if_found", "5551234567").commit();
		Settings.System.putString(app.getContentResolver(), "next_alarm_formatted", "Mon 7:00");
		ContentValues mail = new ContentValues();
		mail.put("name", "Ann");
		mail.put("title", "Lunch?");
		mail.put("unread", 1);
		mail.put("date", System.currentTimeMillis());
		AppInitializer.insert("email", mail);

		ActiveLock a = start(null);
		// The sticky battery broadcast is sent after start, and idling the looper delivers it;
		// level 42 of scale 100 reads as 42%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(getMainLooper()).idle();

		assertEquals("Battery 42%", text(a, R.id.battery));
		// The expected number goes through the same PhoneNumberUtils call, so the check holds
		// whatever format the locale gives.
		assertEquals("If found, please call " + PhoneNumberUtils.formatNumber("5551234567"), text(a, R.id.found_text));
		// The date depends on the clock, so the test checks only that it is present.
		assertTrue(text(a, R.id.date).length() > 0);
		// alarm row, then the summary tabs on by default: calls, sms, email, events
		assertEquals("Next alarm: Mon 7:00", rowText(a, 0));
		// Five rows means the alarm row plus four tabs, which puts email at index 3 after alarm,
		// calls and sms.
		assertEquals(5, a.summaryAdapter.getCount());
		assertEquals(FeatureFlag.email, a.summaryAdapter.tabAt(3));
		// The email count is loaded off the main thread, so the row is read only after waitFor
		// sees the one inserted email.
		waitFor(() -> FeatureFlag.email.content().count() == 1);
		assertEquals("Ann: Lunch?", rowText(a, 3));
	}

	@Test
	public void rowTapLaunchesTheTabsAppOrAsksForOne() {
		ActiveLock a = start(null);
		ListView list = (ListView) a.findViewById(R.id.main_list);
		// No next-alarm setting is stored in this test, so the list starts at calls and position 2
		// is email.
		list.performItemClick(null, 2, 0); // email: no email app installed
		assertEquals("Please select a Email app in Settings", ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 0, 0); // calls
		// Only the MIME type of the started intent is compared with the tab's launch intent; a
		// launch also finishes the main screen.
		assertEquals(FeatureFlag.calls.getLaunchIntent().getType(), shadowOf(app).getNextStartedActivity().getType());
		assertTrue(a.isFinishing());
	}

	@Test
	public void launchWhileLockedAsksAndTheQuestionGoesAfterThreeSeconds() {
		ActiveLock a = start(null);
		// While locked, a launching tap shows a confirmation instead of starting anything, and
		// after 3 s of looper time the dialog has closed by itself.
		a.lockScreen();
		ListView list = (ListView) a.findViewById(R.id.main_list);
		list.performItemClick(null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(confirm.isShowing());

		// A second tap confirmed with the positive button starts the activity and finishes the
		// main screen.
		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sliderToItsEndUnlocksAndShortDragDoesNot() {
		ActiveLock a = start(null);
		MySlider slider = (MySlider) a.findViewById(R.id.slider);
		// The slider is measured and laid out by hand at 400 by 60 px, so drag positions have a
		// fixed scale. A drag ending at x 150 falls short and leaves the screen open, and one
		// ending at x 400 reaches the end and unlocks.
		slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		slider.layout(0, 0, 400, 60);
		drag(slider, 150);
		assertFalse(a.isFinishing());
		drag(slider, 400);
		assertTrue(slider.isAtEnd());
		assertTrue(a.isFinishing());
	}

	static void drag(MySlider slider, float to) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one timestamp; only x changes, from 20 to the target, with y 30
		// inside the 60 px height.
		slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
		slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 30, 0));
		slider.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 30, 0));
	}

	@Test
	public void backUnlocksThroughTheUnlockScreenWhileTheKeyguardIsUp() {
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// With KeyguardManager reporting restricted input mode, Back is consumed and opens Unlock
		// rather than finishing the main screen.
		shadowOf(km).setinRestrictedInputMode(true);
		ActiveLock a = start(null);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent unlock = shadowOf(app).getNextStartedActivity();
		assertEquals(Unlock.class.getName(), unlock.getComponent().getClassName());
		assertFalse(a.isFinishing());

		// the Unlock screen: the keyguard goes, it tells the main screen
		shadowOf(km).setKeyguardLocked(true);
		// Unlock starts while the keyguard still reads locked; once it reads unlocked and the
		// looper runs, the main screen finishes.
		Robolectric.buildActivity(Unlock.class, unlock).setup();
		shadowOf(km).setKeyguardLocked(false);
		shadowOf(getMainLooper()).idle();
		assertTrue(a.isFinishing());
		shadowOf(km).setinRestrictedInputMode(false);
	}

	@Test
	public void lockModeServiceStartsTheLockScreenAtScreenOff() {
		// With run_when_locked set, starting the activity starts ActiveLockService; the activity
		// is then finished and the service is driven on its own.
		Prefs.prefs.edit().putBoolean("run_when_locked", true).commit();
		ActiveLock a = start(null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ActiveLockService.class.getName(), service.getComponent().getClassName());
		a.finish();

		// The service is created and sent a start command with start id 1 before any screen-off
		// broadcast is sent.
		Robolectric.buildService(ActiveLockService.class, service).create().startCommand(0, 1);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// During an off-hook call, a screen-off starts nothing; once the call state is idle, the
		// next screen-off starts the activity with action FromStart.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("FromStart", started.getAction());

		// Started with that intent, the activity is in locked mode with the lock overlay shown.
		// Volume, menu and search keys are consumed until allow_volume_change is set, after which
		// onKeyDown returns false for volume up.
		ActiveLock locked = start(started);
		assertTrue(ActiveLock.screenLocked);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.screen_locked).getVisibility());
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(locked.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key));
		assertTrue(locked.onKeyDown(KeyEvent.KEYCODE_MENU, key));
		assertTrue(locked.onKeyDown(KeyEvent.KEYCODE_SEARCH, key));
		Prefs.prefs.edit().putBoolean("allow_volume_change", true).commit();
		assertFalse(locked.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key));
	}

	@Test
	public void serviceIsStoppedWithBothModesOff() {
		// No lock-mode preference is set here, so starting the activity stops ActiveLockService.
		start(null);
		assertEquals(ActiveLockService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void menuItems() {
		// show_summary is turned on first because the shortcut and widget items below need it, as
		// the last test shows.
		Prefs.prefs.edit().putBoolean("show_summary", true).commit();
		ActivityController<ActiveLock> c = Robolectric.buildActivity(ActiveLock.class).setup();
		ActiveLock a = c.get();
		// Settings are refused with a toast while locked; the static flag is then cleared directly
		// rather than through an unlock.
		a.lockScreen();
		shadowOf(a).clickMenuItem(R.id.settings);
		assertEquals("Cannot modify settings while screen is locked", ShadowToast.getTextOfLatestToast());
		ActiveLock.screenLocked = false;

		shadowOf(a).clickMenuItem(R.id.help);
		assertEquals("Getting Started", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		shadowOf(a).clickMenuItem(R.id.about);
		TextView about = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text);
		assertTrue(about.getText().toString().contains("Version 1.0"));
		// The menu is inflated into a PopupMenu to get real items. Selecting text_size marks
		// normal as the current size, and selecting text_large stores a multiplier of 125, which
		// is size index 2.
		PopupMenu popup = new PopupMenu(a, a.findViewById(R.id.top));
		a.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, popup.getMenu().findItem(R.id.text_size));
		assertTrue(popup.getMenu().findItem(R.id.text_normal).isChecked());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, popup.getMenu().findItem(R.id.text_large));
		assertEquals(125, Prefs.prefs.getInt("textSizeMultiplier", 0));
		assertEquals(2, App.textSizeIndex());

		// Add shortcut: the app picker, then the chosen app's icon, kept for the next start
		shadowOf(a).clickMenuItem(R.id.add_shortcut);
		// The app picker's result is stored in shortcuts as the component's flattened name and
		// adds one shortcut view.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		ComponentName me = new ComponentName(app, ActiveLock.class);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(me));
		assertEquals(me.flattenToString(), Prefs.prefs.getString("shortcuts", null));
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.shortcuts)).getChildCount());

		// Add widget: picked widget without configure activity is hosted and restored next start
		shadowOf(a).clickMenuItem(R.id.add_app_widget);
		Intent widgetPick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The widget id comes from the picker intent. With provider info and no configure
		// activity, the result hosts the widget at once, and a newly started activity restores it.
		int id = widgetPick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(id, info);
		shadowOf(a).receiveResult(widgetPick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.widgets)).getChildCount());
		ActiveLock next = start(null);
		assertEquals(1, ((android.view.ViewGroup) next.findViewById(R.id.widgets)).getChildCount());

		// Set opacity: the colour screen, then the main screen restarts
		shadowOf(a).clickMenuItem(R.id.set_opacity);
		// Returning from WidgetOptions finishes the main screen, and destroying it starts a fresh
		// ActiveLock. The other instance's missed-calls cursor must still be open afterwards.
		Intent color = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(WidgetOptions.class.getName(), color.getComponent().getClassName());
		shadowOf(a).receiveResult(color, Activity.RESULT_OK, new Intent());
		assertTrue(a.isFinishing());
		shadowOf(app).clearNextStartedActivities();
		c.destroy();
		assertEquals(ActiveLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(next.missedCallsAdapter.getCursor().isClosed());
	}

	@Test
	public void newSmsListShowsOnceAndMarkRead() throws Exception {
		// A content provider is registered under the sms authority to receive the inbox insert
		// below.
		Robolectric.setupContentProvider(StandInProvider.class, "sms");
		ContentValues sms = new ContentValues();
		sms.put("address", "5551234567");
		sms.put("body", "on my way");
		sms.put("date", System.currentTimeMillis());
		sms.put("thread_id", 3L);
		sms.put("read", 0);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
		// SMS wake mode with the new-SMS flag set, plus a FromStart launch, makes the animator
		// open on the SMS list instead of the summary.
		Prefs.prefs.edit().putBoolean("run_when_locked", true).putBoolean("wake_on_sms", true)
				.putBoolean(ActiveLock.newSmsKey, true).commit();
		ActivityController<ActiveLock> c = Robolectric.buildActivity(ActiveLock.class, new Intent("FromStart")).setup();
		ActiveLock a = c.get();
		final ListView list = (ListView) a.findViewById(R.id.sms_list);
		ViewAnimator animator = (ViewAnimator) a.findViewById(R.id.animator);
		assertSame(list, animator.getCurrentView());
		// The SMS list loads off the main thread, so the test waits for its one row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());

		// The menu item carries menu info pointing at row 0 of the SMS list, as a long press
		// would, and mark read then empties the list.
		a.onContextItemSelected(new RoboMenuItem(R.id.mark_read) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list, 0, 0);
			}
		});
		assertEquals(0, list.getAdapter().getCount());

		// kept over the next pause, then the summary again
		c.pause().resume().postResume();
		// The first pause and resume keep the SMS list in front; the second returns the animator
		// to child 0, the summary.
		assertSame(list, animator.getCurrentView());
		c.pause().resume().postResume();
		assertEquals(0, animator.getDisplayedChild());
	}

	@Test
	public void widgetsAndShortcutsOnlyWithTheSummaryTab() {
		// show_summary is left off here, so Add widget only shows a toast and no picker activity
		// is started.
		ActiveLock a = start(null);
		shadowOf(a).clickMenuItem(R.id.add_app_widget);
		assertEquals("Widgets & shortcuts can only be added to the summary tab", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
