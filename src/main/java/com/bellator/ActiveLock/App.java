package com.bellator.ActiveLock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import com.bellator.ActiveLock.data.Account2;
import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.data.DBProvider;
import com.bellator.ActiveLock.data.MailSource;
import com.bellator.ActiveLock.data.NotificationReceiver;
import com.bellator.ActiveLock.data.RepeatRingtoneReceiver;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.WidgetOptions;
import com.bellator.ExecAssist.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The application: sets up settings, database, content URIs, colours, text size and the licence
 * state at process start, and holds the app-wide state and helpers the other classes share.
 */
public class App extends Application {
	public static final String authority = "com.bellator.ExecAssist";

	public static int sdkVersion = Build.VERSION.SDK_INT;
	/** 8 only for a licensed paid build: gates widget scrolling and icon-only launches. */
	public static int buildType;
	/** 0: free, no licence check; otherwise the stored paid status, which the check verifies. */
	public static int licenseStatus;
	public static int textColor = 0xffffffff;
	public static int backgroundColor = 0xc0000000;
	public static float textSize = 14f;
	public static boolean oneShotEmailUpdate;
	/** Saved mail accounts by id. */
	public static HashMap<Long, Account2> accounts = new HashMap<Long, Account2>();
	/** Account colours, in the order new accounts take them. */
	public static int[] colors = { 0xff3366cc, 0xffdc3912, 0xffff9900, 0xff109618, 0xff990099,
		0xff0099c6, 0xffdd4477, 0xff66aa00, 0xffb82e2e, 0xff316395 };

	static App app;

	/** Base activity of the app's screens. */
	public static class AdActivity extends Activity {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		init(this);
		watchAlarms(this);
	}

	static void init(Context context) {
		// The settings and the database are taken from this application's own context, also when a
		// host creates the application again in the same process.
		Prefs.appContext = null;
		Prefs.initPrefs(context);
		AppInitializer.close();
		AppInitializer.open(context);
		DBProvider.initUris();
		reloadWidgetColors();
		updateTextSize();
		licenseStatus = Prefs.prefs.getInt("license_status", 0);
		reloadAccounts();
	}

	public static App instance() {
		return app;
	}

	/** Recounts every enabled tab. */
	public void refresh() {
		for (FeatureFlag f : FeatureFlag.values())
			if (f.isEnabled())
				f.content().refresh();
	}

	public static void reloadWidgetColors() {
		textColor = Prefs.prefs.getInt("text_color", 0xffffffff);
		backgroundColor = Prefs.prefs.getInt("bg_color", WidgetOptions.defaultBgColor);
	}

	public static void reloadPreferences() {
		reloadWidgetColors();
		updateTextSize();
	}

	public static void reloadDatabase() {
		AppInitializer.close();
		AppInitializer.open(Prefs.appContext);
		reloadAccounts();
	}

	public static void reloadAccounts() {
		accounts.clear();
		for (MailSource source : MailSource.values())
			source.count = 0;
		Cursor cursor = AppInitializer.query("accounts", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Account2 a = new Account2(cursor.getLong(cursor.getColumnIndex("_id")),
					MailSource.valueOf(cursor.getString(cursor.getColumnIndex("account_type"))),
					cursor.getInt(cursor.getColumnIndex("color")), cursor.getString(cursor.getColumnIndex("username")),
					cursor.getString(cursor.getColumnIndex("password")), true);
			accounts.put(a.id, a);
			++a.type.count;
		}
		cursor.close();
	}

	public static void onAccountsChanged() {
		reloadAccounts();
	}

	static final int[] textSizes = { 75, 100, 125, 150 };

	public static void updateTextSize() {
		textSize = 14f * Prefs.prefs.getInt("textSizeMultiplier", 100) / 100f;
	}

	/** Index of the stored text size among the Text size menu's entries. */
	public static int textSizeIndex() {
		int multiplier = Prefs.prefs.getInt("textSizeMultiplier", 100);
		for (int i = 0; i < textSizes.length; ++i)
			if (textSizes[i] == multiplier)
				return i;
		return 1;
	}

	public static String formatDate(String day) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day);
			return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(date);
		} catch (Exception e) {
			return day;
		}
	}

	public static Intent getCallIntent(String number) {
		if (number == null)
			return null;
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public static TabContent getCallLogSource() { return FeatureFlag.calls.content(); }
	public static TabContent getSmsSource() { return FeatureFlag.sms.content(); }
	public static TabContent calls() { return FeatureFlag.calls.content(); }
	public static TabContent sms() { return FeatureFlag.sms.content(); }
	public static TabContent email() { return FeatureFlag.email.content(); }
	public static TabContent events() { return FeatureFlag.events.content(); }
	public static TabContent tasks() { return FeatureFlag.tasks.content(); }
	public static TabContent feeds() { return FeatureFlag.feeds.content(); }
	public static TabContent tweets() { return FeatureFlag.tweets.content(); }
	public static TabContent facebook() { return FeatureFlag.fb.content(); }

	/** Starts the tab's app for a notification tap: its own launch intent. */
	public static void launch(FeatureFlag tab) {
		launch(tab, tab.getLaunchIntent());
	}

	/** Starts intent for the tab (widget, popup, notification). */
	public static void launch(FeatureFlag tab, Intent intent) {
		if (intent == null) {
			android.widget.Toast.makeText(Prefs.appContext, "Please select a " + tab.appName + " app in Settings",
					android.widget.Toast.LENGTH_SHORT).show();
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = registered.get();
		try {
			(screen != null && !screen.isFinishing() ? screen : Prefs.appContext).startActivity(intent);
			onTabOpened(tab);
		} catch (Exception e) {
			DebugLog.log("launch failed " + tab + " " + e);
		}
	}

	/** A tab's list was looked at: its notification goes. */
	public static void onTabOpened(FeatureFlag tab) {
		clearNotification(tab);
	}

	/** The tab list screen (widget popup) that is showing: launches start from it. */
	static java.lang.ref.WeakReference<Activity> registered = new java.lang.ref.WeakReference<Activity>(null);

	public static void register(Activity activity) {
		registered = new java.lang.ref.WeakReference<Activity>(activity);
	}

	/** Starts the main screen as the lock screen does (wake on SMS). */
	public static void start(Context context) {
		ActiveLock.startIfLocked(context, false);
	}

	public static void keepAwake(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "ExecAssist:awake");
		lock.acquire(10000);
	}

	/** Applies the app's colours and text size to the main screen. */
	public static void initActivity(ActiveLock activity) {
		reloadWidgetColors();
		updateTextSize();
	}

	/** Loads the tabs' data ahead of the main screen's start. */
	public static void preload(Context context) {
		Prefs.initPrefs(context);
		instance().refresh();
	}

	static boolean alarmActive;

	/** True while an alarm clock is ringing: the clock app's alert and done broadcasts tell. */
	public static boolean isAlarmActive(Context context) {
		return alarmActive;
	}

	static void watchAlarms(Context context) {
		IntentFilter filter = new IntentFilter("com.android.deskclock.ALARM_ALERT");
		filter.addAction("com.android.alarmclock.ALARM_ALERT");
		filter.addAction("com.android.deskclock.ALARM_DONE");
		filter.addAction("com.android.alarmclock.ALARM_DONE");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				alarmActive = intent.getAction().endsWith("ALARM_ALERT");
			}
		}, filter);
	}

	// ---- notifications: new email, SMS and missed calls ----
	/** How long a new item's ringtone waits before RepeatRingtoneReceiver rings it again. */
	static final long ringtoneRepeatMillis = 5 * 60000L;
	/** How many emails were new at the last email notification; its repeat alarm carries it as "extraId". */
	static long newEmails;

	static NotificationManager notificationManager() {
		return (NotificationManager) Prefs.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static int notificationId(FeatureFlag tab) {
		return tab.ordinal() + 1;
	}

	/** The ringtone picked in Settings (notify_email, notify_sms) for the tab; null: silent. */
	static Uri ringtoneFor(FeatureFlag tab) {
		String key = tab == FeatureFlag.email ? "email_ringtone" : tab == FeatureFlag.sms ? "sms_ringtone" : null;
		String uri = key == null ? null : Prefs.prefs.getString(key, null);
		return uri == null || uri.length() == 0 ? null : Uri.parse(uri);
	}

	/** Sets (repeat) or cancels the alarm that has RepeatRingtoneReceiver ring the tab's notification again. */
	public static void updateNotification(FeatureFlag tab, boolean repeat) {
		Intent intent = new Intent(Prefs.appContext, RepeatRingtoneReceiver.class).setAction(tab.toString())
				.putExtra("extraId", newEmails);
		PendingIntent pi = PendingIntent.getBroadcast(Prefs.appContext, tab.ordinal(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) Prefs.appContext.getSystemService(Context.ALARM_SERVICE);
		if (repeat)
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
					+ ringtoneRepeatMillis, pi);
		else
			alarmManager.cancel(pi);
	}

	/**
	 * Posts the tab's notification: the count, the tab's ringtone; a tap launches the tab's app,
	 * clearing it clears them all. No items: the notification goes.
	 */
	static void notify(FeatureFlag tab, int count, String title, boolean repeat) {
		if (count <= 0) {
			clearNotification(tab);
			return;
		}
		Context context = Prefs.appContext;
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(tab.iconRes)
				.setContentTitle(title)
				.setContentText(context.getString(R.string.app_name))
				.setNumber(count)
				.setContentIntent(PendingIntent.getBroadcast(context, tab.ordinal(),
						NotificationReceiver.launchIntent(tab), 0))
				.setDeleteIntent(PendingIntent.getBroadcast(context, 0, NotificationReceiver.clearIntent(), 0))
				.setAutoCancel(true);
		Uri sound = ringtoneFor(tab);
		if (sound != null)
			builder.setSound(sound);
		DebugLog.log("notify " + tab + " " + count);
		notificationManager().notify(notificationId(tab), builder.build());
		if (repeat)
			updateNotification(tab, true);
	}

	static String plural(long n, String item) {
		return n + " " + item + (n == 1 ? "" : "s");
	}

	public static void updateSmsNotification(int count, boolean repeat) {
		notify(FeatureFlag.sms, count, plural(count, "new text message"), repeat);
	}

	/** newMessages: the emails that just came in; count: all unread. */
	public static void updateEmailNotification(long newMessages, int count, boolean repeat) {
		newEmails = newMessages;
		notify(FeatureFlag.email, count, plural(newMessages, "new email") + ", " + count + " unread", repeat);
	}

	public static void updateCallsNotification(boolean repeat) {
		int count = FeatureFlag.calls.content().count();
		notify(FeatureFlag.calls, count, plural(count, "missed call"), repeat);
	}

	public static void clearNotification(FeatureFlag tab) {
		notificationManager().cancel(notificationId(tab));
		updateNotification(tab, false);
	}

	public static void clearNotifications() {
		clearNotification(FeatureFlag.email);
		clearNotification(FeatureFlag.sms);
		clearNotification(FeatureFlag.calls);
	}
}
