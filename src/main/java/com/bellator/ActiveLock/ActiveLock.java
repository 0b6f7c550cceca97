/*
 * Runs the main screen that can sit over the keyguard: a summary list built from tab adapters
 * (call log, SMS, mail, events, tasks, feeds), hosted app widgets and shortcuts, plus an overlay
 * shown while the screen is locked. Static startIfLocked and startRunLocked launch the activity
 * with a "FromStart" or "RUN_LOCKED" action. onNewIntent copies a new action onto the stored
 * intent so onResume and onPostResume react to it, and onPostResume turns "FromStart" into
 * lockScreen. onResume registers content observers, battery and call-state listeners, rebuilds the
 * summary and restores widgets once; onPause removes each of them and cancels pending tasks, so
 * the two must stay paired. Launches pass through confirmAndLaunch and handleUnlock, and static
 * fields such as instance, running and screenLocked are shared with the rest of the app.
 */
package com.bellator.ActiveLock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.bellator.ActiveLock.adapter.CallLogAdapter;
import com.bellator.ActiveLock.adapter.EmailAdapter;
import com.bellator.ActiveLock.adapter.EventAdapter;
import com.bellator.ActiveLock.adapter.FeedAdapter;
import com.bellator.ActiveLock.adapter.FeedClickListener;
import com.bellator.ActiveLock.adapter.SmsAdapter;
import com.bellator.ActiveLock.adapter.TabAdapter;
import com.bellator.ActiveLock.adapter.TabClickListener;
import com.bellator.ActiveLock.adapter.TaskAdapter;
import com.bellator.ActiveLock.data.Accounts;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.data.BackupRestore;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ActiveLock.data.MailSource;
import com.bellator.ActiveLock.lockscreen.ActiveLockService;
import com.bellator.ActiveLock.lockscreen.PauseMediator;
import com.bellator.ActiveLock.lockscreen.Unlock;
import com.bellator.ActiveLock.prefs.IconPreference;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.security.LicenseChecker;
import com.bellator.ActiveLock.security.LicenseParams;
import com.bellator.ActiveLock.security.PinDialogHelper;
import com.bellator.ActiveLock.widgets.WidgetOptions;
import com.bellator.ExecAssist.R;
import com.skt.arm.aidl.IArmService;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActiveLock extends App.AdActivity {
	/**
	 * The most recently created activity. onDestroy clears it only when it still points to this
	 * object, so a newer instance created first is not lost. Static helpers such as
	 * refreshEmailAdapter reach the activity through it.
	 */
	public static ActiveLock instance = null;
	/**
	 * True while the lock overlay is up; lockScreen sets it and onResume clears it. While it is
	 * true, settings, widget adding, opacity, volume, menu and search are refused, and launches
	 * and tab clearing may need confirmation.
	 */
	public static boolean screenLocked = false;
	/**
	 * Preference key read by lockScreen to decide whether to hand a new SMS to the lock
	 * controller; onPause resets it to false.
	 */
	public static String newSmsKey = "newSMS";
	private AsyncTask task;
	LinearLayout rootLayout;
	public EmailAdapter emailAdapter;
	LockController lockController;
	public static LicenseChecker licenseChecker;
	/**
	 * Static so that onPause can remove the license task posted by scheduleLicenseCheck. Each
	 * scheduling call overwrites it.
	 */
	private static Runnable delayedStartTask;
	/**
	 * Mirrors window focus from onWindowFocusChanged. onPause clears it together with interacting,
	 * which the menu and context-menu handlers set.
	 */
	static boolean hasFocus = false;
	static boolean interacting = false;
	private TextView foundText;
	private BroadcastReceiver unlockReceiver;
	IArmService armService;
	private ArmServiceConnection armConnection;

	CallLogAdapter missedCallsAdapter;
	SmsAdapter smsAdapter;
	TaskAdapter tasksAdapter;
	FeedAdapter feedsAdapter;
	FeedAdapter tweetsAdapter;
	FeedAdapter fbAdapter;
	EventAdapter eventsAdapter;
	/**
	 * Every adapter the lazy getters have created. onDestroy closes their cursors, and a text-size
	 * change refreshes them all.
	 */
	private ArrayList adapters;

	SummaryAdapter summaryAdapter;
	private ListView mainList;
	private boolean usingLockScreen;
	DateFormat dateFormat;
	static boolean running = false;
	View topView;
	TextView dateView;
	ImageView background;
	WidgetHost widgetHost;
	AppWidgetManager widgetManager;
	View topRow;
	boolean landscape;
	DisplayMetrics displayMetrics;
	MySlider slider;
	private ApplicationInfo appInfo;
	ViewAnimator animator;
	/**
	 * A resource id reused as a dialog id so onCreateDialog can switch on it alongside R.id.help
	 * and R.id.about.
	 */
	final int unlicensedDialogId = R.id.extra_id;
	static public final Edition edition = Edition.google;
	/**
	 * Built with non-short-circuit ORs. Because edition is fixed at google, this is true, which
	 * adds the market button to About and selects the market route in launchMoreApps.
	 */
	static public final boolean isFreeEdition = edition == Edition.demo
			| edition == Edition.none | edition == Edition.andappstore
			| edition == Edition.google;
	/**
	 * Receives the license tasks posted by scheduleLicenseCheck, the delayed confirmation-dismiss
	 * tasks and the tab observers' callbacks.
	 */
	final Handler handler = new UiHandler(this);
	public static boolean licenseCheckEnabled = false;
	public static boolean licenseFailed = false;
	/** Set when a licence check got no answer: the next widget update checks again. */
	public static boolean reinitialize = false;

	/**
	 * Set to 0 when the service bind fails in onCreate, just before control passes to
	 * GettingStartedPicker.
	 */
	public static int startupMode = 1;
	/**
	 * Not cleared anywhere in this class, so onPostResume schedules a license check on every
	 * resume; onPause removes whichever one is still pending.
	 */
	boolean pendingStart = true;

	/**
	 * Fills the shape with App.backgroundColor and rounds its corners by 4 pixels; the top row and
	 * the main list both use it.
	 */
	static PaintDrawable roundedBackground(int borderWidth) {
		PaintDrawable p = new PaintDrawable(App.backgroundColor);
		p.setCornerRadius(4);
		return p;
	}

	/**
	 * Redraws the summary from its current items without rebuilding them. updateTab uses it when
	 * the set of shown tabs is unchanged, and initSummary is the full rebuild.
	 */
	void refreshList() {
		DebugLog.log("updateSummary");
		try {
			summaryAdapter.notifyDataSetChanged();
			mainList.invalidate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	PhoneStateTracker phoneStateTracker = new PhoneStateTracker();
	/**
	 * Created in onCreate only when the layout has a battery view. It stays null otherwise, and
	 * onResume and onPause then skip it.
	 */
	BatteryReceiver batteryReceiver = null;
	TelephonyManager telephony = null;
	TextView timeView = null;
	TextView batteryView = null;
	KeyguardManager keyguardManager = null;
	KeyguardManager.KeyguardLock keyguardLock = null;
	ContentResolver contentResolver = null;
	boolean preload = false;
	boolean finishing = false;
	int opacity = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first so that code reached from the rest of onCreate can already find this
		// activity through the static field.
		instance = this;
		PauseMediator.register(this);

		dateFormat = android.text.format.DateFormat.getDateFormat(this);

		running = true;
		preload = getIntent().getBooleanExtra("preload", false);
		instanceCount++;
		contentResolver = getContentResolver();

		DebugLog.log(">>>>>>>>>>>>>>>>>>>>> onCreate ActiveLock " + instanceCount);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The show-when-locked window flag is added only here, at creation. usingLockScreen
		// records that it was added, so onPostResume can restart the activity when the preference
		// is switched on later.
		if (Prefs.isRunWhenLocked(this)) {
			usingLockScreen = true;
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		if (Prefs.prefs.getBoolean("force_portrait_mode", false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.main);

		topView = findViewById(R.id.top);
		topRow = findViewById(R.id.top_row);
		topRow.setBackgroundDrawable(roundedBackground(-1));

		App.initActivity(this);

		foundText = (TextView) topRow.findViewById(R.id.found_text);
		foundText.setTextColor(App.textColor);

		background = (ImageView) findViewById(R.id.background);

		// Before Eclair, the wallpaper is drawn into the background view; on later versions the
		// view is left transparent (color 0).
		if (App.sdkVersion < Build.VERSION_CODES.ECLAIR) {
			Drawable wall = getWallpaper();
			background.setImageDrawable(wall);
		} else {
			background.setBackgroundColor(0);
		}

		batteryView = (TextView) findViewById(R.id.battery);
		if (batteryView != null) {
			batteryView.setTextColor(App.textColor);
			batteryReceiver = new BatteryReceiver(this);
		}

		dateView = (TextView) findViewById(R.id.date);
		dateView.setTextColor(App.textColor);

		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (keyguardManager == null)
			keyguardManager = (KeyguardManager) getApplicationContext()
					.getSystemService(Context.KEYGUARD_SERVICE);

		widgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// Host id 1024 tags this host's widget ids. startListening in onResume and stopListening
		// in onPause bracket its updates.
		widgetHost = new WidgetHost(getApplicationContext(), 1024);

		animator = (ViewAnimator) findViewById(R.id.animator);

		adapters = new ArrayList();

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Landscape means wider than tall; for example, 800x480 gives true and 480x800 gives
		// false.
		landscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
		DebugLog.log("landscapeMode " + landscape);

		lockController = new LockController(this);

		// On first run, either offer a restore from the backup files or save the accounts and open
		// the guide. finish() does not return, so the rest of onCreate still runs before the
		// activity goes away.
		if (Prefs.prefs.getBoolean("gettingStarted", true)) {
			if (BackupRestore.hasBackupFiles()) {
				new AlertDialog.Builder(this)
						.setTitle("Restore settings from backup?")
						.setMessage(
								"Press Yes to restore from backup files. Press No to continue with the Getting Started guide.\n\n"
										+ "Note that you can also backup or restore at any time from MENU/Settings/Backup or Restore.")
						.setPositiveButton("Yes", new RestoreYesListener(this))
						.setNegativeButton("No", new RestoreNoListener(this))
						.create().show();
			} else {
				Accounts.saveAccounts(this);
				startActivity(new Intent(this, GettingStarted.class));
				finish();
			}
		} else if (FeatureFlag.tweets.isEnabled() && Prefs.hasTwitterAccount()) {
			new AlertDialog.Builder(this)
					.setTitle("Reconnect to Twitter")
					.setMessage(
							"Twitter has changed the way apps sign-in. Please go to Settings/Configure tabs/Twitter, then toggle 'Show Twitter tab' off, then on again and follow the prompts to connect.")
					.setPositiveButton("OK", null).create().show();

		} else {
			// Reached only when neither the first-run prompt nor the reconnect notice applies.
			Prefs.checkMailProtocolUpdate(this);
		}

		// Shown at most once, because the flag is committed false before the dialog is built.
		if (MailSource.gmail.count > 0
				&& Prefs.prefs.getBoolean("show_gmail_change_msg", true)) {
			Prefs.prefs.edit().putBoolean("show_gmail_change_msg", false)
					.commit();
			new AlertDialog.Builder(this)
					.setTitle("GMail notice")
					.setMessage(
							"Please note that starting in v2.3.5 of the GMail app, Google no longer allows 3rd party apps to access the GMail app's database. "
									+ "However, you still have two good options for accessing your gmail in EA:\n\n"
									+ "1. enable IMAP for your account (from GMail on the web, see Settings/Mail settings/Forwarding & POP/IMAP), "
									+ "then access your account using K9, Enhanced EMail, or the POP/IMAP add-on. "
									+ "We recommend K9 or Enhanced EMail since then EA won't have to fetch your messages separately, "
									+ "and clicking a message in EA will open it in K9 or Enhanced EMail as appropriate\n\n"
									+ "or,\n\n2. use the 'Get from Google' option in EA. In Settings/Configure tabs/EMail/Manage accounts, "
									+ "click on your gmail account, then select 'Get from Google' and enter your password.\n\n"
									+ "Please email support@acmesoft.example if you have any questions or problems.")
					.setPositiveButton("OK", null).create().show();
		}

		summaryAdapter = new SummaryAdapter(this, new SummaryListener(this));
		mainList = (ListView) findViewById(R.id.main_list);
		mainList.setBackgroundDrawable(roundedBackground(-1));
		mainList.setAdapter(summaryAdapter);
		mainList.setOnItemClickListener(new MainListClickListener(this));

		slider = (MySlider) findViewById(R.id.slider);

		// The preference holds a comma-separated list; for example, "a,b" loads two shortcuts.
		String shortcuts = Prefs.prefs.getString("shortcuts", null);
		if (shortcuts != null) {
			new ShortcutLoader(this).load(shortcuts.split(","));
		}

		// If the lookup fails, appInfo stays null and onResume finishes the activity.
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		// Only the ubinuri edition binds the service. With edition fixed at google, this branch is
		// skipped.
		if (edition == Edition.ubinuri && !bindArmService()) {
			startupMode = 0;
			startActivity(new Intent(this, GettingStartedPicker.class));
			finish();
		}

	}

	ArrayList hiddenTabs = new ArrayList();

	/**
	 * Rebuilds the summary from scratch. It adds the next-alarm row when it is enabled and the
	 * alarm string is non-empty, then each enabled summary flag in FeatureFlag.ordered(false)
	 * order. When hide_empty_summary_tabs is on, a flag whose content count is 0 goes into
	 * hiddenTabs instead; updateTab checks that list to know when a rebuild is needed.
	 */
	void initSummary() {
		DebugLog.log("initSummary");

		boolean showEmpty = !Prefs.prefs.getBoolean("hide_empty_summary_tabs",
				false);

		// Both are cleared so that a tab which has gained items since the last build is not left
		// in hiddenTabs.
		summaryAdapter.clearItems();
		hiddenTabs.clear();

		if (Prefs.prefs.getBoolean("show_next_alarm", true)) {
			String nextAlarm = getNextAlarm();
			if (nextAlarm != null && nextAlarm.length() > 0) {
				summaryAdapter.addItem(new NextAlarmItem(this));
			}
		}

		for (FeatureFlag f : FeatureFlag.ordered(false)) {
			if (f.isEnabled() && f.isInSummary()) {
				if (showEmpty || f.content().count() > 0)
					summaryAdapter.addItem(adapterFor(f));
				else
					hiddenTabs.add(f);
			}
		}

		summaryAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps a flag to its lazily created adapter. Flags outside these eight cases give null, as do
	 * feeds, tweets, fb, email and sms while their flag is disabled.
	 */
	TabAdapter adapterFor(FeatureFlag f) {
		TabAdapter r = null;
		switch (f) {
		case calls:
			r = getCallsAdapter();
			break;
		case events:
			r = getEventsAdapter();
			break;
		case tasks:
			r = getTasksAdapter();
			break;
		case email:
			r = getEmailAdapter();
			break;
		case sms:
			r = getSmsAdapter();
			break;
		case feeds:
			r = getFeedsAdapter();
			break;
		case tweets:
			r = getTweetsAdapter();
			break;
		case fb:
			r = getFbAdapter();
			break;
		default:
			break;
		}
		return r;
	}

	int instanceCount = 0;

	public int resumeCount = 0;
	/**
	 * Both tasks are removed from the handler in onPause, so they do not run on a paused activity.
	 */
	Runnable resumeTask = new ResumeTask(this);
	Runnable observerTask = new ObserverTask(this);
	/**
	 * Filled by onResume; onPause unregisters each observer in the list.
	 */
	ArrayList contentObservers = new ArrayList();
	/**
	 * Lets onResume restore saved widgets only once per activity object.
	 */
	boolean firstLaunch = true;
	/**
	 * Set by a SetColor result. onDestroy then starts a fresh ActiveLock unless the intent action
	 * is "STOP".
	 */
	boolean restartRequested = false;
	/**
	 * Holds TabState objects; onPause lowers any state below 2 back to 0.
	 */
	ArrayList tabStates = new ArrayList();
	Map itemMap = new HashMap();
	Intent savedIntent = null;
	/**
	 * The same click handler backs both the feed and the tab click listeners.
	 */
	ClickHandler clickHandler = new MainClickHandler(this);
	AdapterView.OnItemClickListener feedClickListener = new FeedClickListener(
			this, clickHandler);
	AdapterView.OnItemClickListener tabClickListener = new TabClickListener(
			this, clickHandler);

	/**
	 * Undoes what onResume set up: pending license, resume and observer tasks, widget listening,
	 * content observers, the battery receiver and the call-state listener. Removing the license
	 * task matters because onPostResume posts a new one on each resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (delayedStartTask != null)
			handler.removeCallbacks(delayedStartTask);
		if (task != null)
			task.cancel(true);

		handler.removeCallbacks(resumeTask);
		handler.removeCallbacks(observerTask);
		hasFocus = false;
		interacting = false;
		// The new-SMS flag only matters to the next lockScreen, so it is reset when the screen is
		// left.
		Prefs.prefs.edit().putBoolean(ActiveLock.newSmsKey, false).commit();

		for (int i = 0; i < tabStates.size(); i++) {
			TabState ts = (TabState) tabStates.get(i);
			// States 0 and 1 are reset to 0; states 2 and above survive the pause.
			if (ts.state < 2)
				ts.state = 0;
		}

		DebugLog.log(">>>>>>>>>>>>>>>>>onPause ActiveLock " + instanceCount
				+ " hasFocus " + hasFocus);

		DebugLog.log("onPause stopListening");
		widgetHost.stopListening();

		DebugLog.log("onPause unregisterObservers ");
		for (TabObserver o : (ArrayList<TabObserver>) contentObservers)
			contentResolver.unregisterContentObserver(o);

		DebugLog.log("onPause unregisterbattery");
		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);

		DebugLog.log("onPause unlisten phonestate");
		phoneStateTracker.detach();
		// LISTEN_NONE drops the call-state listening that onResume registered with
		// LISTEN_CALL_STATE.
		telephony.listen(phoneStateTracker, PhoneStateListener.LISTEN_NONE);

		DebugLog.log("onPause ActiveLock guard ON");
	}

	/**
	 * Copies the new action onto the stored intent, because onResume and onPostResume read
	 * getIntent().getAction(). Without this, a "STOP" or "FromStart" sent to a live instance would
	 * go unseen. The preload extra is refreshed the same way.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		DebugLog.log("NEW INTENT: " + newIntent.getAction());
		preload = newIntent.getBooleanExtra("preload", false);
		getIntent().setAction(newIntent.getAction());
	}

	/**
	 * The parameter shadows the static field, so the field is written through the class name where
	 * static code can read it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ActiveLock.hasFocus = hasFocus;
		DebugLog.log(">>>>>>>>>>>>>>>>>> FOCUS = " + hasFocus);
	}

	/**
	 * Marks the screen locked and refreshes the lock controller. If the new-SMS flag is set and
	 * wake-on-SMS is allowed, it hands the message to the controller. It then shows the
	 * screen_locked overlay tinted with App.textColor; onResume hides the overlay again.
	 */
	void lockScreen() {
		screenLocked = true;
		lockController.refresh();
		if (Prefs.prefs.getBoolean(newSmsKey, false)
				&& Prefs.shouldWakeOnSms()) {
			lockController.handleNewSms();
		}

		View ls = findViewById(R.id.screen_locked);
		ls.setVisibility(View.VISIBLE);
		try {
			// The layout holds either a lock text or a lock image. Whichever is present gets the
			// text color, and a cast failure is only printed.
			View isLockedView = findViewById(R.id.is_locked);
			if (isLockedView != null)
				((TextView) isLockedView).setTextColor(App.textColor);
			else
				((ImageView) ls.findViewById(R.id.lock_img)).setColorFilter(
						App.textColor, PorterDuff.Mode.SRC_ATOP);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Order matters here. Widget listening, observers, receivers and the call listener are set up
	 * first. The activity then finishes early when a call is ringing or active, the action is
	 * "STOP", or appInfo is missing; onPause still undoes the registrations.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		widgetHost.startListening();

		// Keeps the background service in step with the preferences: it is started when landing
		// pad or run-when-locked is on, and stopped otherwise.
		if (Prefs.isLandingPadOn(getApplicationContext())
				|| Prefs.isRunWhenLocked(getApplicationContext())) {
			startService(new Intent(getApplicationContext(),
					ActiveLockService.class));
		} else
			stopService(new Intent(getApplicationContext(),
					ActiveLockService.class));

		running = true;

		DebugLog.log(">>>>>>>>>>>>>>>>>>>>>onResume ActiveLock " + instanceCount);

		// Adds one observer per enabled flag that has a content URI; the true argument also
		// watches descendant URIs.
		for (FeatureFlag ff : FeatureFlag.values()) {
			if (ff.isEnabled() && ff.contentUri != null) {
				TabObserver observer = new TabObserver(this, ff, handler);
				contentObservers.add(observer);
				DebugLog.log("register tabObserver " + ff.contentUri);
				Prefs.appContext.getContentResolver().registerContentObserver(
						ff.contentUri, true, observer);
			}
		}

		if (smsAdapter != null)
			smsAdapter.refresh();
		if (missedCallsAdapter != null)
			missedCallsAdapter.refresh();
		new RefreshTask(this).execute((Integer) null);
		if (tasksAdapter != null)
			tasksAdapter.refresh();
		// The summary is rebuilt on every resume, so changes such as hiding empty tabs apply on
		// return to the screen.
		initSummary();

		AlarmService.scheduleEmailUpdate(getApplicationContext());

		lockController.refresh();
		if (slider != null) {
			// With unlock_on_slide on (the default), the slider is shown and wired to
			// SliderListener; otherwise it is hidden.
			if (Prefs.prefs.getBoolean("unlock_on_slide", true)) {
				slider.setVisibility(View.VISIBLE);
				slider.setListener(new SliderListener(this));
			} else
				slider.setVisibility(View.GONE);

		}

		if (batteryReceiver != null) {
			registerReceiver(batteryReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			batteryView.setVisibility(View.VISIBLE);
		}

		phoneStateTracker.attach(this);
		telephony.listen(phoneStateTracker, PhoneStateListener.LISTEN_CALL_STATE);
		// A ringing or off-hook phone ends the activity, so it does not stay up during a call.
		switch (telephony.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			DebugLog.log("ActiveLock stopping during resume -- phone in use");
			finish();
			return;
		}

		String action = getIntent().getAction();
		if (action != null && action.compareTo("STOP") == 0) {
			DebugLog.log("STOPPING");
			finish();
			return;
		}

		if (appInfo == null) {
			finish();
			return;
		}
		// set when the debuggable flag is on
		boolean isDebuggable = ((appInfo.flags << 2) & 8) != 0;

		if (isDebuggable) {
			finish();
			return;
		}
		// Reached only when the activity keeps running. The lock overlay is hidden here and shown
		// again by lockScreen.
		findViewById(R.id.screen_locked).setVisibility(View.INVISIBLE);
		screenLocked = false;

		if (firstLaunch) {

			new WidgetInitializer(this).restore();

			firstLaunch = false;
		}
		// A null number hides the line; any other value is shown inside the message.
		String ifFoundNumber = Prefs.getIfFoundNumber();
		if (ifFoundNumber == null)
			foundText.setVisibility(View.INVISIBLE);
		else {
			foundText.setVisibility(View.VISIBLE);
			foundText.setText("If found, please call " + ifFoundNumber);
		}

		DebugLog.log("#############>>>>>>>>>>>>>> window focus "
				+ hasWindowFocus());
	}

	/**
	 * Returns the system's formatted next-alarm string, or null. initSummary treats null or empty
	 * as no alarm.
	 */
	public String getNextAlarm() {
		return Settings.System.getString(contentResolver,
				"next_alarm_formatted");
	}

	/**
	 * Runs after onResume, so an intent action seen here has already passed onResume's "STOP"
	 * check.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		if (pendingStart)
			scheduleLicenseCheck(this, handler);

		String action = getIntent().getAction();

		// The flag is cleared before the finish and relaunch with the same intent, so the restart
		// happens only once and onCreate runs again.
		if (IconPreference.changed) {
			IconPreference.changed = false;
			finish();
			startActivity(getIntent());
		}
		// If run-when-locked is on but onCreate did not add the show-when-locked flag, the
		// activity relaunches so that it is added. A "FromStart" launch from startIfLocked puts up
		// the lock overlay.
		if (Prefs.isRunWhenLocked(this)) {
			if (!usingLockScreen) {
				DebugLog.log("Restarting due to usingLockScreen change");
				finish();
				startActivity(getIntent());
				return;
			} else if (action != null && action.equals("FromStart")) {
				lockScreen();
			}
		}
		LockController.resuming = false;
	}

	/**
	 * Also closes adapter cursors, drops a leftover unlock receiver and may start a replacement
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		instanceCount--;
		DebugLog.log(">>>>>>>>>>>>>>>>>>>>>>> onDestory ActiveLock "
				+ instanceCount);
		super.onDestroy();
		try {
			// Closes the cursor of each adapter the getters created. An exception ends the loop,
			// but the rest of the teardown still runs.
			for (TabAdapter t : (ArrayList<TabAdapter>) adapters) {
				Cursor c = t.getCursor();
				if (c != null)
					c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Removes the receiver left by waitForUnlock when no finish broadcast arrived before
		// destruction.
		if (unlockReceiver != null)
			unregisterReceiver(unlockReceiver);
		running = false;

		// A SetColor result sets restartRequested and finishes, so a new activity is started here
		// to pick up the new colors unless "STOP" asked it to end.
		if (restartRequested) {
			String action = getIntent().getAction();
			if (action == null || !action.equals("STOP")) {
				DebugLog.log("************ RESTART ***************");
				startActivity(new Intent(getApplicationContext(),
						ActiveLock.class));
			}
		}
	}

	@Override
	protected void onRestart() {
		DebugLog.log("onRestart ActiveLock");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		running = false;
		DebugLog.log("onStop ActiveLock");
		super.onStop();
	}

	/**
	 * Static entry point that decides how to bring the activity up. It aborts during a ringing or
	 * active call. With landing pad or run-when-locked on, it starts the activity with
	 * "FromStart", which onPostResume turns into lockScreen. Otherwise, when preload is allowed
	 * and nothing is running, it preloads and starts with the "preload" extra. It is synchronized
	 * on the class, so callers go through the running check one at a time.
	 */
	public static synchronized void startIfLocked(final Context thisContext,
			boolean allowPreload) {
		TelephonyManager telephony = (TelephonyManager) thisContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephony.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			DebugLog.log("ActiveLock start aborted -- phone in use");
			return;
		}

		if (Prefs.isLandingPadOn(thisContext)
				|| Prefs.isRunWhenLocked(thisContext)) {

			// NEW_TASK is needed because the start comes from the application context rather than
			// from an activity.
			Intent intent = new Intent();
			intent.setClass(thisContext, ActiveLock.class);
			intent.setAction("FromStart");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			thisContext.getApplicationContext().startActivity(intent);
			return;
		}

		if (allowPreload && !running) {
			DebugLog.log("*********** PRELOAD ****************");
			App.preload(thisContext.getApplicationContext());
			Intent intent = new Intent();
			intent.setClass(thisContext, ActiveLock.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("preload", true);
			thisContext.getApplicationContext().startActivity(intent);
			return;
		}

		if (Prefs.isRunWhenLocked(thisContext)) {
			KeyguardManager kgManager = (KeyguardManager) thisContext
					.getApplicationContext().getSystemService(
							Context.KEYGUARD_SERVICE);
			if (!kgManager.inKeyguardRestrictedInputMode()) {
				DebugLog.log("start aborted - KG already gone");
				return;
			}

			DebugLog.log("getting ready to start");
			if (running) {
				DebugLog.log("XXXXXXXXXXXXXXXXXXXXXX already running");
				return;
			}

			switch (telephony.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				DebugLog.log("ActiveLock start aborted -- phone in use");
				return;
			}

			if (App.isAlarmActive(thisContext)) {
				DebugLog.log("ActiveLock abort due to alarm");
				return;
			}

			running = true;
			DebugLog.log("start ActiveLock");

			App.keepAwake(thisContext.getApplicationContext());

			startRunLocked(thisContext.getApplicationContext());
		}
	}

	/**
	 * Starts the activity with the "RUN_LOCKED" action; NO_HISTORY keeps it off the back stack
	 * once the user leaves it.
	 */
	static void startRunLocked(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ActiveLock.class);
		intent.setAction("RUN_LOCKED");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.getApplicationContext().startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return result;
	}

	/**
	 * Static hook for other code; a null instance or a failing refresh is swallowed.
	 */
	public static void refreshEmailAdapter() {
		try {
			if (instance.emailAdapter != null)
				instance.emailAdapter.refresh();
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the dialogs requested through showDialog; an id not handled here gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);

		AlertDialog dialog = null;

		switch (id) {
		case R.id.help:
			LayoutInflater factory = getLayoutInflater();
			View view = factory.inflate(R.layout.help, null);

			dialog = new AlertDialog.Builder(this).setTitle("Help")
					.setView(view).setNegativeButton(R.string.dismiss, null)
					.setPositiveButton("Getting Started", new GettingStartedListener(this))
					.create();
			break;

		case unlicensedDialogId:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.unlicensed_dialog_title)
					.setMessage(R.string.unlicensed_dialog_body)
					.setPositiveButton(R.string.buy_button,
							new BuyListener(this))
					.setNegativeButton(R.string.quit_button,
							new QuitListener(this)).create();
			// Not cancelable, so the dialog can only be left through the buy or quit button.
			dialog.setCancelable(false);
			break;

		case R.id.about:
			CharSequence body = getText(R.string.about);

			try {
				PackageInfo pi = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				String version = pi.versionName;
				if (edition == Edition.demo) {
					version = version + "\nFull demo reverts to adware after 7/18/2011";
				} else if (edition == Edition.none) {
					version = version + "\n\n** Courtesy copy -- please do not redistribute. **";
				}

				// Replaces the XversionX placeholder in the about text with the version name plus
				// any edition note. If the package lookup fails, the text keeps the placeholder.
				body = TextUtils.replace(body, new String[] { "XversionX" },
						new String[] { version });
			} catch (PackageManager.NameNotFoundException ex) {
			}

			factory = getLayoutInflater();
			view = factory.inflate(R.layout.help, null);
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setText(body);

			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle("About").setView(view)
					.setPositiveButton(R.string.dismiss, null);
			dialog = b.create();
			// In free editions, adds a second button that MarketListener handles.
			if (isFreeEdition)
				dialog.setButton(Dialog.BUTTON_NEGATIVE, "Acmesoft Market",
						new MarketListener(this));

			break;
		}
		return dialog;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		interacting = true;

		// Text-size items carry the multiplier in the low byte of their menu order; for example,
		// order 0x102 stores 2. Every adapter is then refreshed and the summary rebuilt, so the
		// new size shows at once.
		if (item.getGroupId() == R.id.text_size_group) {
			int size = item.getOrder() & 0xFF;
			Prefs.prefs.edit().putInt("textSizeMultiplier", size).commit();
			App.updateTextSize();
			DebugLog.log("Text size " + App.textSize);

			item.setChecked(true);

			for (TabAdapter ta : (ArrayList<TabAdapter>) adapters)
				ta.refresh();

			initSummary();
			return super.onMenuItemSelected(featureId, item);
		}

		switch (item.getItemId()) {
		case R.id.settings:
			if (screenLocked)
				Toast.makeText(getApplicationContext(),
						"Cannot modify settings while screen is locked",
						Toast.LENGTH_SHORT).show();
			else
				startActivity(new Intent(getApplicationContext(), Prefs.class));
			return true;

		case R.id.help:
			showDialog(R.id.help);
			break;

		case R.id.set_opacity:
			if (screenLocked) {
				Toast.makeText(getApplicationContext(),
						"Cannot change while screen is locked",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent iColor = new Intent(this, WidgetOptions.class);
			try {
				startActivityForResult(iColor,
						ActivityRequest.SetColor.ordinal());
			} catch (Exception ex) {
				Toast.makeText(this, "Unable to launch color options",
						Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.text_size:
			int size = App.textSizeIndex();
			// Checks the current size in the submenu before it opens, choosing the entry by the
			// index from App.textSizeIndex().
			item.getSubMenu().getItem(size).setChecked(true);
			break;

		case R.id.add_app_widget:
			// canAddWidgets returns true when adding is refused, after showing its own toast, so
			// true means stop here.
			if (canAddWidgets())
				return true;
			else if (screenLocked) {
				Toast.makeText(getApplicationContext(),
						"Cannot add widgets while screen is locked",
						Toast.LENGTH_SHORT).show();
				return true;
			}

			try {
				// The picker's answer returns as an AddAppWidget result and goes to
				// handleWidgetResult.
				startActivityForResult(createWidgetPickIntent(widgetHost),
						ActivityRequest.AddAppWidget.ordinal());
			} catch (Exception ex) {
				Toast.makeText(this, "Unable to launch widget picker",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.add_shortcut:
			if (canAddWidgets())
				return true;

			Toast.makeText(this,
					"Collecting list of apps -- this may take several seconds.",
					Toast.LENGTH_LONG).show();
			// Lets the user pick any launcher activity; the chosen component returns as an
			// AddShortcut result.
			Intent shortcutIntent = new Intent(Intent.ACTION_PICK_ACTIVITY)
					.putExtra(
							Intent.EXTRA_INTENT,
							new Intent(Intent.ACTION_MAIN)
									.addCategory(Intent.CATEGORY_LAUNCHER));
			try {
				startActivityForResult(shortcutIntent,
						ActivityRequest.AddShortcut.ordinal());
			} catch (Exception ex) {
				Toast.makeText(Prefs.appContext, "Unable to launch app picker",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.about:
			showDialog(R.id.about);
			break;

		case R.id.more_apps:
			launchMoreApps(this, isFreeEdition, "ExecAssist");
			break;

		}

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * With useAndroidMarket, whether one specific package is installed decides the route. If it is
	 * found, a market search opens; if not, getPackageInfo throws and a web link opens instead.
	 * Without useAndroidMarket, a web store page opens. Any failure to start the view is printed.
	 */
	public static void launchMoreApps(Context context,
			boolean useAndroidMarket, String subSource) {
		try {
			if (useAndroidMarket) {
				try {
					context.getPackageManager().getPackageInfo(
							"com.lookout", 0);
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pub:Acmesoft")));
				} catch (Exception ex) {
					String uri = "http://lookout.go2cloud.org/aff_c?offer_id=4&aff_id=AFFILIATE_ID&aff_sub="
							+ subSource
							+ "&aff_sub2=Acmesoft&aff_sub3=300_50_free_new&source=Partner";
					DebugLog.log(uri);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(uri)));
				}
			} else
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.amazon.com/gp/mas/dl/android?p=com.bellator.ice&showAll=1")));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false, meaning allowed, only when FeatureFlag.owner is enabled. Otherwise it shows a
	 * toast and returns true, which callers treat as refusal.
	 */
	private boolean canAddWidgets() {
		if (FeatureFlag.owner.isEnabled())
			return false;
		else {
			Toast.makeText(this,
					"Widgets & shortcuts can only be added to the summary tab",
					Toast.LENGTH_LONG).show();
			return true;
		}
	}

	/**
	 * Allocates a fresh widget id from the host and passes it to the system picker, together with
	 * one custom provider entry and a matching extras bundle. If the pick is cancelled,
	 * onActivityResult frees that id.
	 */
	Intent createWidgetPickIntent(WidgetHost widgetHost) {

		int appWidgetId = widgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		ArrayList customInfo = new ArrayList();
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(getPackageName(), "XXX.YYY");
		info.label = "ZZZ Invalid widget - do not pick ZZZ";
		info.icon = R.drawable.alert_dialog_icon;
		customInfo.add(info);
		pickIntent.putParcelableArrayListExtra(
				AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
		ArrayList customExtras = new ArrayList();
		Bundle b = new Bundle();
		b.putString("custom_widget", "search_widget");
		customExtras.add(b);

		pickIntent.putParcelableArrayListExtra(
				AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
		return pickIntent;
	}

	/**
	 * Reads the picked widget id (default -1) and looks up its provider; an unknown id stops here.
	 * A provider with a configure activity is launched for a CompleteAppWidget result. Without
	 * one, onActivityResult is called directly with RESULT_OK, so completeWidget runs the same
	 * way.
	 */
	void handleWidgetResult(Intent data) {

		if (data == null)
			return;

		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				-1);

		AppWidgetProviderInfo awpi = widgetManager
				.getAppWidgetInfo(appWidgetId);
		if (awpi == null)
			return;

		if (awpi.configure != null) {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(awpi.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			DebugLog.log("configure widget " + appWidgetId);

			try {
				startActivityForResult(intent,
						ActivityRequest.CompleteAppWidget.ordinal());
			} catch (Exception ex) {
				Toast.makeText(this,
						"Unable to launch widget configure activity",
						Toast.LENGTH_LONG).show();
			}

		} else {
			DebugLog.log("already configured");
			onActivityResult(ActivityRequest.CompleteAppWidget.ordinal(),
					RESULT_OK, data);
		}
	}

	/**
	 * Hands the finished widget id to WidgetInitializer, which adds it; a missing id extra gives
	 * -1.
	 */
	private void completeWidget(Intent data) {
		Bundle extras = data.getExtras();
		int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				-1);

		new WidgetInitializer(this).add(appWidgetId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.log("ACTIVITY RESULT " + requestCode + " " + resultCode + " "
				+ data);

		// A cancelled result is ignored for every request type; a cancelled widget pick or
		// configure frees the widget id allocated for it.
		if (resultCode == RESULT_CANCELED) {
			if (data != null && (requestCode == ActivityRequest.AddAppWidget.ordinal()
					|| requestCode == ActivityRequest.CompleteAppWidget.ordinal()))
				widgetHost.deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			return;
		}

		// Request codes must be ActivityRequest ordinals, because they index values() directly;
		// any other code would throw.
		switch (ActivityRequest.values()[requestCode]) {
		case AddAppWidget:
			handleWidgetResult(data);
			break;

		case CompleteAppWidget:
			completeWidget(data);
			break;

		case SetColor:
			// Color changes apply through a full restart: finish here, and onDestroy starts a new
			// activity because restartRequested is set.
			restartRequested = true;
			finish();
			break;

		// The picked launcher activity comes back as the result intent's component, which
		// ShortcutLoader adds.
		case AddShortcut:
			ComponentName cn = data.getComponent();
			DebugLog.log("shortcut: " + cn.flattenToString());
			new ShortcutLoader(this).add(cn);
			break;

		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.log("$$$$$$$$$$$$$$$$$$$$$$$$$ onConfigurationChanged: "
				+ newConfig.hardKeyboardHidden);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		DebugLog.log("*********** ********** ********** onUserLeaveHint");
	}

	/**
	 * Unlocks with nothing to launch afterwards; launchIntent then only finishes.
	 */
	void unlock() {
		handleUnlock(null);
	}

	/**
	 * While the keyguard still blocks input, one of three paths is taken. A PIN setting shows the
	 * PIN dialog, the system pattern lock launches straight away, and otherwise waitForUnlock
	 * hands over to the Unlock activity. With the keyguard already gone, the intent launches at
	 * once; the direct paths end in launchIntent, which finishes the activity.
	 */
	void handleUnlock(Intent intent) {
		boolean kgBlocked = keyguardManager.inKeyguardRestrictedInputMode();
		if (kgBlocked) {
			if (Prefs.isPinUnlockEnabled()) {
				final PinDialogHelper pin = new PinDialogHelper(this, true);
				pin.setText("");

				View v = pin.view;
				new AlertDialog.Builder(this)
						.setTitle("Enter pin to unlock")
						.setView(v)
						.setPositiveButton("OK",
								new PinConfirmListener(this, pin, intent))
						.setNegativeButton("Cancel", null).create().show();
				return;
			} else if (Prefs.isSystemPatternLockOn()) {
				launchIntent(intent);
				return;
			}

			waitForUnlock(intent);
		} else {
			DebugLog.log("KG already gone: finishUnlock");
			launchIntent(intent);
		}
	}

	void waitForUnlock(Intent intent) {
		// The receiver is registered before Unlock starts so its finish broadcast is not missed;
		// a new request or onDestroy unregisters it.
		if (unlockReceiver != null)
			unregisterReceiver(unlockReceiver);
		unlockReceiver = new UnlockReceiver(this, intent);
		registerReceiver(unlockReceiver, new IntentFilter(
				"com.bellator.unlock_finished"));
		startActivity(new Intent(this, Unlock.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION));
	}

	/**
	 * NEW_TASK and MULTIPLE_TASK start the target in a task of its own. A failed start shows a
	 * toast. The activity finishes either way, including when the intent is null.
	 */
	void launchIntent(Intent intent) {
		if (intent != null) {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this, "Launch failed", Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	/**
	 * Creates the shared checker once from the private preferences, LicenseConfig.SALT, the
	 * package name and the device id; later calls reuse it. Prefs.appContext must already be set.
	 */
	public static void ensureLicense() {
		if (licenseChecker == null) {
			String deviceId = ((TelephonyManager) Prefs.appContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

			SharedPreferences secretPrefs = Prefs.appContext.getSharedPreferences(
					"com.bellator.secretPrefs",
					android.content.Context.MODE_PRIVATE);
			licenseChecker = new LicenseChecker(secretPrefs, new LicenseParams(
					LicenseConfig.SALT, Prefs.appContext.getPackageName(), deviceId));
		}
	}

	/**
	 * Runs only when checks are enabled or App.licenseStatus is non-zero. The delay is random:
	 * Math.random() in [0,1) times 60000, plus 10000, gives 10000 to 69999 ms; for example, 0.5
	 * gives 40000. Each edition branch posts its task on the handler and stores it in
	 * delayedStartTask, so onPause can remove it.
	 */
	public static void scheduleLicenseCheck(Context context, Handler handler) {
		if (licenseCheckEnabled || App.licenseStatus != 0) {
			int startDelay = (int) (Math.random() * 60000) + 10000;
			DebugLog.log("startDelay = " + startDelay);

			ensureLicense();

			if (edition == Edition.demo) {
				Date d = new Date();
				DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				Date expDate = sdf.parse("7/18/2011", new ParsePosition(0));
				DebugLog.log("DEMO 7/18/2011 " + sdf.format(expDate));
				if (d.after(expDate)) {
					DebugLog.log("DEMO EXPIRED");
					App.licenseStatus = 0;
					handler.sendEmptyMessage(0);
					return;
				}
			}

			if (edition == Edition.google) {
				delayedStartTask = new GoogleLicenseTask(context, handler);
				handler.postDelayed(delayedStartTask, startDelay);
			}

			if (edition == Edition.andappstore) {
				DebugLog.log("AndAppStore");
				delayedStartTask = new AndAppStoreLicenseTask(handler);
				handler.postDelayed(delayedStartTask, startDelay);

			}

			if (edition == Edition.vcast) {
				DebugLog.log("VCast");
				delayedStartTask = new VCastLicenseTask(handler);
				handler.postDelayed(delayedStartTask, startDelay);

			}

		}
	}

	/**
	 * Each touch-down keeps the device awake before the event is dispatched as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			App.keepAwake(this);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * BACK is always consumed, and unlocks only when unlock_on_back is on (the default). While
	 * locked, volume keys are swallowed unless allow_volume_change is on, and MENU and SEARCH are
	 * swallowed. All other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (Prefs.prefs.getBoolean("unlock_on_back", true))
				unlock();
			return true;

		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (screenLocked
					&& !Prefs.prefs.getBoolean("allow_volume_change", false))
				return true;
			break;

		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			if (screenLocked)
				return true;
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		interacting = true;
		// Only the SMS list gets a context menu; onContextItemSelected handles its mark_read item.
		if (v.getId() == R.id.sms_list) {
			getMenuInflater().inflate(R.menu.sms_context, menu);
		}
	}

	/**
	 * Same as confirmAndLaunch, with no callback.
	 */
	void launchWithConfirmation(Intent intent) {
		confirmAndLaunch(intent, null);
	}

	/**
	 * While locked with require_confirmation on (the default), it asks first and leaves the launch
	 * to ConfirmLaunchListener, posting ConfirmDismissTask 3000 ms later. Otherwise r runs before
	 * handleUnlock, so a callback such as LaunchCallback runs before any unlock step.
	 */
	void confirmAndLaunch(Intent intent, Runnable r) {
		if (screenLocked
				&& Prefs.prefs.getBoolean("require_confirmation", true)) {
			AlertDialog confirm = new AlertDialog.Builder(this).setTitle(
					"Confirm when locked").setMessage("Proceed with launch?")
					.setPositiveButton(android.R.string.ok,
							new ConfirmLaunchListener(this, r, intent))
					.setNegativeButton(android.R.string.cancel, null).create();
			confirm.show();
			handler.postDelayed(new ConfirmDismissTask(this, confirm), 3000);
		} else {
			if (r != null)
				r.run();
			handleUnlock(intent);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mark_read:
			// position is the row in the SMS list that was long-pressed, and it is passed straight
			// to markRead.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			getSmsAdapter().markRead(info.position);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Empties the flag's content first. Adapter refresh and updateTab happen only when
	 * lockController holds a tab for it; tabs is indexed by the flag's ordinal.
	 */
	public void clearTab(FeatureFlag ff) {
		ff.content().clear();
		TabHolder h = lockController.tabs[ff.ordinal()].holder;
		if (h != null) {
			h.adapter.refresh();
			updateTab(ff);
		}
	}

	/**
	 * Follows the same lock-and-confirm rule as confirmAndLaunch, posting ClearConfirmDismissTask
	 * 3000 ms after the dialog shows.
	 */
	public void confirmClearTab(FeatureFlag ff) {
		if (screenLocked
				&& Prefs.prefs.getBoolean("require_confirmation", true)) {
			AlertDialog confirm = new AlertDialog.Builder(this)
					.setTitle("Confirm when locked")
					.setMessage("Clear the list?")
					.setPositiveButton(android.R.string.ok,
							new ConfirmClearListener(this, ff))
					.setNegativeButton(android.R.string.cancel, null).create();
			confirm.show();
			handler.postDelayed(new ClearConfirmDismissTask(this, confirm),
					3000);
		} else
			clearTab(ff);
	}

	/**
	 * Updates the lock controller's tab, then the summary. A shown tab that still has items only
	 * needs refreshList. A hidden or now-empty tab triggers initSummary so it can appear or drop
	 * out; for example, a hidden SMS tab going from 0 to 1 message is rebuilt into view.
	 */
	public void updateTab(FeatureFlag f) {
		DebugLog.log("updateTab " + f.toString());
		lockController.updateTab(f);
		if (f.isInSummary()) {
			if (!hiddenTabs.contains(f) && f.content().count() != 0) {
				refreshList();
			} else {
				initSummary();
			}
		}
	}

	/**
	 * Uses the flag's own launch intent; a null intent ends in the "select an app" toast in
	 * launchTabApp.
	 */
	public void launchTab(FeatureFlag item) {
		launchTabApp(item, item.getLaunchIntent());
	}

	/**
	 * Clears the tab when its clear-on-launch preference, keyed by TabPrefs.clearOnLaunchKey, is
	 * set. For email, SMS and calls it also clears the notification.
	 */
	public void onLaunchSuccess(FeatureFlag ff) {
		if (Prefs.prefs.getBoolean(TabPrefs.clearOnLaunchKey(ff), false)) {
			DebugLog.log("handleLaunch.onSuccess " + TabPrefs.clearOnLaunchKey(ff));
			clearTab(ff);
		}

		if (ff == FeatureFlag.email || ff == FeatureFlag.sms
				|| ff == FeatureFlag.calls)
			App.clearNotification(ff);
	}

	/**
	 * A null intent means no app is set for the tab, so the user is told to pick one. Otherwise
	 * the launch goes through the lock confirmation with a LaunchCallback for this flag.
	 * Exceptions are printed.
	 */
	public void launchTabApp(FeatureFlag ff, Intent intent) {
		try {
			if (intent == null) {
				Toast.makeText(getApplicationContext(),
						"Please select a " + ff.appName + " app in Settings",
						Toast.LENGTH_LONG).show();
			} else
				confirmAndLaunch(intent, new LaunchCallback(this, ff));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lazy getters: each creates its adapter on first use and adds it to adapters. The feed,
	 * tweet, fb, email and SMS getters return null while their flag is disabled, whereas calls,
	 * events and tasks are created regardless.
	 */
	FeedAdapter getFeedsAdapter() {
		if (feedsAdapter == null && FeatureFlag.feeds.isEnabled()) {
			feedsAdapter = new FeedAdapter(FeedType.rss);
			adapters.add(feedsAdapter);
		}
		return feedsAdapter;
	}

	FeedAdapter getTweetsAdapter() {
		if (tweetsAdapter == null && FeatureFlag.tweets.isEnabled()) {
			tweetsAdapter = new FeedAdapter(FeedType.twitter);
			adapters.add(tweetsAdapter);
		}
		return tweetsAdapter;
	}

	FeedAdapter getFbAdapter() {
		if (fbAdapter == null && FeatureFlag.fb.isEnabled()) {
			fbAdapter = new FeedAdapter(FeedType.fb);
			adapters.add(fbAdapter);
		}
		return fbAdapter;
	}

	EmailAdapter getEmailAdapter() {
		if (emailAdapter == null && FeatureFlag.email.isEnabled()) {
			emailAdapter = new EmailAdapter();
			adapters.add(emailAdapter);
		}
		return emailAdapter;
	}

	SmsAdapter getSmsAdapter() {
		if (smsAdapter == null && FeatureFlag.sms.isEnabled()) {
			smsAdapter = new SmsAdapter();
			adapters.add(smsAdapter);
		}
		return smsAdapter;
	}

	CallLogAdapter getCallsAdapter() {
		if (missedCallsAdapter == null) {
			missedCallsAdapter = new CallLogAdapter();
			adapters.add(missedCallsAdapter);
		} else
			DebugLog.log("number missed calls "
					+ missedCallsAdapter.getCount());
		return missedCallsAdapter;
	}

	EventAdapter getEventsAdapter() {
		if (eventsAdapter == null) {
			eventsAdapter = new EventAdapter();
			adapters.add(eventsAdapter);
		}
		return eventsAdapter;
	}

	public TaskAdapter getTasksAdapter() {
		if (tasksAdapter == null) {
			tasksAdapter = new TaskAdapter();
			adapters.add(tasksAdapter);
		}
		return tasksAdapter;
	}

	/**
	 * Binds to the service named after IArmService only when no connection exists yet. It returns
	 * true only for a successful new bind. Any other outcome, including an existing connection or
	 * an exception, goes through unbindArmService and returns false.
	 */
	private boolean bindArmService() {
		try {
			if (armConnection == null) {
				armConnection = new ArmServiceConnection(this);
				Intent i = new Intent(IArmService.class.getName());
				boolean ret = bindService(i, armConnection,
						Context.BIND_AUTO_CREATE);
				if (ret)
					return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		unbindArmService();
		return false;
	}

	/**
	 * Releases the connection and clears both references, so a later bindArmService can bind
	 * again.
	 */
	final void unbindArmService() {
		if (armConnection != null) {
			unbindService(armConnection);
			armConnection = null;
			armService = null;
		}
	}

	/**
	 * Reads the "Ubinuri" value from the license checker, defaulting to "false". Boolean.valueOf
	 * gives true only for "true" in any case, and any exception leaves the result false.
	 */
	public static boolean isUbinuriEnabled() {
		boolean r = false;
		try {
			ensureLicense();
			String val = licenseChecker.getString("Ubinuri", "false");
			r = Boolean.valueOf(val);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return r;
	}

}
