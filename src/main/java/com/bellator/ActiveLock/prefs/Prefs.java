/*
 * Holds the app's settings screen and a set of static helpers that the rest of the app calls to
 * read those settings. initPrefs stores the application context and the default SharedPreferences
 * in static fields, and seeds missing defaults; most static getters read those fields, so
 * initPrefs must run first. onCreate loads the preference XML, then wires each group of
 * preferences to its listener objects. The remaining helpers check whether add-on packages are
 * installed and recent enough, build credentials and intents from stored values, and parse numeric
 * settings that are stored as strings.
 */
package com.bellator.ActiveLock.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.shared.config.ConfigHelper;
import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.Edition;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AccountStore;
import com.bellator.ActiveLock.data.Accounts;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.widgets.WidgetOptions;
import com.bellator.ExecAssist.R;

import org.apache.http.auth.UsernamePasswordCredentials;

public class Prefs extends PreferenceActivity {
	/**
	 * Shared by every static getter; it is null until initPrefs has run in this process.
	 */
	public static SharedPreferences prefs;
	static NotificationManager notificationManager;
	/**
	 * Set once by initPrefs; it doubles as the flag that initialization has already happened.
	 */
	public static Context appContext;
	private static ConfigHelper helper;
	/**
	 * The five tabs whose content can be merged into the summary tab; showSummaryTabDialog offers
	 * only those of them that are enabled.
	 */
	static final FeatureFlag[] summaryTabs = new FeatureFlag[] {FeatureFlag.calls, FeatureFlag.sms, FeatureFlag.email,
			FeatureFlag.tasks, FeatureFlag.events};
	/**
	 * Starts true; when false, initPrefs turns the dialer tab off and onCreate disables the dialer
	 * options.
	 */
	public static boolean hasTelephony = true;

	CheckBoxPreference facebookTabPref;
	CheckBoxPreference twitterTabPref;
	/**
	 * Unregistered in onDestroy whenever it is non-null.
	 */
	BroadcastReceiver packageReceiver;
	
	/**
	 * Always false on FROYO and later; on older systems it needs both the system pattern lock and
	 * the pin_unlock preference. The non-short-circuit & means isSystemPatternLockOn runs in every
	 * case, so appContext must already be set.
	 */
	public static boolean isPinUnlockEnabled() {
		return App.sdkVersion >= Build.VERSION_CODES.FROYO ? false : isSystemPatternLockOn() & prefs.getBoolean("pin_unlock", false) ;
	}
	
	/**
	 * Runs its body once per process, because appContext is non-null afterwards. It writes
	 * defaults only for keys that are absent and commits only when something was added, so values
	 * the user has changed are kept.
	 */
	static public void initPrefs(Context context) {
		if (appContext == null) {
			// Build.VERSION.SDK is a string, so it is parsed here.
			int sdk = Integer.valueOf(Build.VERSION.SDK);
			appContext = context.getApplicationContext();
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor = prefs.edit();
			boolean changed = false;
			
			if (!prefs.contains("show_facebook_tab")) {
				editor.putBoolean("show_facebook_tab", false);
				changed = true;
			}
			if (!prefs.contains("show_twitter_tab")) {
				editor.putBoolean("show_twitter_tab", false);
				changed = true;
			}
			if (!prefs.contains("show_tasks_tab")) {
				editor.putBoolean("show_tasks_tab", false);
				changed = true;
			}

			// Seeding the current time means a fresh install counts no earlier items as missed;
			// getMissedCleared uses the same fallback.
			if (!prefs.contains("missedCleared")) {
				editor.putLong("missedCleared", System.currentTimeMillis());
				changed = true;
			}
			DebugLog.log("sdk = " + sdk);
			if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
				new SdkCompatSetup(context);
			}
			DebugLog.log("has telephony = " + hasTelephony);
			if (!hasTelephony) {
				editor.putBoolean("show_dialer_tab", false);
				changed = true;
			}

			if (changed)
				editor.commit();
			
			notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	/**
	 * Every key passed to findPreference must exist in the XML loaded by onCreate; otherwise the
	 * call returns null and the chained call throws.
	 */
	void setupEmailPrefs() {
		((CheckBoxPreference)findPreference("show_email_tab")).setOnPreferenceChangeListener(new EmailTabToggleListener(this));
		findPreference("notify_email").setOnPreferenceChangeListener(new RingtonePrefListener(this, "email_ringtone"));
		findPreference("accounts").setOnPreferenceClickListener(new ActivityLaunchListener(this, Accounts.class));
		findPreference("email_frequency").setOnPreferenceChangeListener(new FrequencyChangeListener(appContext, AlarmAction.UpdateEmail));
	}

	void setupSmsPrefs() {
		findPreference("notify_sms").setOnPreferenceChangeListener(new RingtonePrefListener(this, "sms_ringtone"));
		CheckBoxPreference gvPref = (CheckBoxPreference)findPreference("show_gv");
		gvPref.setOnPreferenceChangeListener(new GvTabToggleListener(this, gvPref));
		// The two key names tell the listener where to store the entered user name and password;
		// the AlarmAction names the refresh that is tied to them.
		findPreference("gv_creds").setOnPreferenceClickListener(new CredentialsClickListener(this, "gv_name",
				"gv_password", "Google Voice Credentials", AlarmAction.UpdateGV));
		findPreference("gv_frequency").setOnPreferenceChangeListener(new FrequencyChangeListener(appContext, AlarmAction.UpdateGV));
	}

	void setupWidgetPrefs() {
		SummaryWidgetListener summaryWidgetListener = new SummaryWidgetListener(this);
		findPreference("summary_tab_on_widget").setOnPreferenceChangeListener(summaryWidgetListener);
		findPreference("theme").setOnPreferenceChangeListener(summaryWidgetListener);
		findPreference("scroll_if_possible").setOnPreferenceChangeListener(new ScrollToggleListener(this));
		findPreference("widget_color").setOnPreferenceClickListener(new ActivityLaunchListener(this, WidgetOptions.class));
		((CheckBoxPreference)findPreference("icon_only_launches")).setOnPreferenceChangeListener(new IconOnlyToggleListener(this));
	}
	
	void setupSecurityPrefs() {
		// These options are enabled only when the system is exactly ECLAIR_MR1.
		findPreference("secure_unlock_options").setEnabled(App.sdkVersion == Build.VERSION_CODES.ECLAIR_MR1);
		
		findPreference("pin").setOnPreferenceClickListener(new PinClickListener(this));

		CheckBoxPreference landingPad = (CheckBoxPreference) findPreference("landing_pad");
		CheckBoxPreference runWhenLocked =  (CheckBoxPreference) findPreference("run_when_locked");
		// Each listener gets the other checkbox, because run-when-locked and the landing pad are
		// coupled: isLandingPadOn reports false whenever run_when_locked is on.
		runWhenLocked.setOnPreferenceChangeListener(new RunWhenLockedListener(this, landingPad));
		landingPad.setOnPreferenceChangeListener(new LandingPadListener(this, runWhenLocked));
	}

	void setupFeedPrefs() {
		findPreference("reader_creds").setOnPreferenceClickListener(new CredentialsClickListener(this, 
				"reader_name", "reader_password", "Google Reader Credentials", AlarmAction.UpdateFeeds));
		CheckBoxPreference feedPref = (CheckBoxPreference)findPreference("show_feed_tab");
		feedPref.setOnPreferenceChangeListener(new FeedTabToggleListener(this));
		twitterTabPref = (CheckBoxPreference)findPreference("show_twitter_tab");
		twitterTabPref.setOnPreferenceChangeListener(new TwitterTabToggleListener(this));
		findPreference("feed_frequency").setOnPreferenceChangeListener(new FrequencyChangeListener(appContext, AlarmAction.UpdateFeeds));
		findPreference("tweet_frequency").setOnPreferenceChangeListener(new FrequencyChangeListener(appContext, AlarmAction.UpdateTweets));
		findPreference("fb_frequency").setOnPreferenceChangeListener(new FrequencyChangeListener(appContext, AlarmAction.UpdateFB));
		facebookTabPref = (CheckBoxPreference) findPreference("show_facebook_tab");
		facebookTabPref.setOnPreferenceChangeListener(new FacebookTabToggleListener(this));
	}
	
	
	void setupTaskPrefs() {
		CheckBoxPreference tasksTabPref = (CheckBoxPreference) findPreference("show_tasks_tab");
		// One state object is shared by the tab toggle and the provider chooser, so both act on
		// the same tasks-tab state.
		TasksTabState tasksState = new TasksTabState(this, tasksTabPref);
		// The refresh comes before the summary is built, so it shows the provider that is current
		// now.
		TaskStore.refresh();
		tasksTabPref.setSummary("Using: " + TaskStore.getInstance().displayName);
		tasksTabPref.setOnPreferenceChangeListener(new TasksTabToggleListener(this, tasksTabPref, tasksState));
		Preference taskProvider = findPreference("task_provider");
		taskProvider.setOnPreferenceClickListener(new TaskProviderClickListener(this, tasksTabPref, tasksState));
		EditTextPreference taskLimit = (EditTextPreference) findPreference("task_limit");
		taskLimit.setOnPreferenceChangeListener(new TaskLimitListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("Prefs onCreate");
		// This must come before any findPreference call, and initPrefs must come before the setup
		// methods, which pass appContext to their listeners.
		addPreferencesFromResource(R.xml.preferences);
		
		initPrefs(this);

		setupEmailPrefs();
		setupSmsPrefs();
		setupWidgetPrefs();		
		setupSecurityPrefs();
		setupFeedPrefs();
		setupTaskPrefs();

		// An icon preference is made for every visible feature except events.
		for (FeatureFlag featureFlag : FeatureFlag.values())
			if (featureFlag != FeatureFlag.events && ! featureFlag.hidden)
				new IconPreference(this, featureFlag);
		if (! hasTelephony)
			findPreference("dialer_options").setEnabled(false);
		
		Preference morePref = findPreference("more_apps");
		morePref.setOnPreferenceClickListener(new MoreAppsClickListener(this));
		Preference backupPref = findPreference("backup_restore");
		backupPref.setOnPreferenceClickListener(new BackupRestoreClickListener(this));

		findPreference("tab_order").setOnPreferenceClickListener(new TabOrderClickListener(this));
		
		findPreference("calendar_options").setOnPreferenceClickListener(new ActivityLaunchListener(this, CalendarPrefs.class));
		
		// Every app choice except calendar_app gets its preference here; calendar settings open
		// CalendarPrefs through calendar_options.
		for (AppChoice appChoice: AppChoice.values())
			if (appChoice != AppChoice.calendar_app)
				appChoice.setupPreference(this);

		CheckBoxPreference summaryPref = (CheckBoxPreference) findPreference("show_summary");
		summaryPref.setOnPreferenceChangeListener(new SummaryToggleListener(this, summaryPref));
		findPreference("choose_summary_tabs").setOnPreferenceClickListener(new SummaryTabsClickListener(this, summaryPref));
		
		CheckBoxPreference portraitPref = (CheckBoxPreference) findPreference("force_portrait_mode");
		portraitPref.setOnPreferenceChangeListener(new PortraitModeListener(this));
	}
		
	public static String customIconKey(FeatureFlag featureFlag) {
		return "custom_icon." + featureFlag.toString();
	}
	
	/**
	 * Makes two passes over summaryTabs: the first counts the enabled tabs so the parallel arrays
	 * can be sized, the second fills them in the same order. For example, if only calls and sms
	 * are enabled, each array has length 2 and x ends at 2. The checks array is shared with both
	 * dialog listeners, so ticks made in the dialog are what the Done handler reads.
	 */
	public void showSummaryTabDialog(final CheckBoxPreference summaryPref) {
		int enabledTabs = 0;
		for (FeatureFlag tab : summaryTabs)
			if (tab.isEnabled())
				++enabledTabs;
		final FeatureFlag[] activeTabs = new FeatureFlag[enabledTabs];
		String[] names = new String[enabledTabs];
		boolean[] checks = new boolean[enabledTabs];
		int x = 0;
		for (FeatureFlag tab : summaryTabs) {
			if (tab.isEnabled()) {
				activeTabs[x] = tab;
				names[x] = tab.name;
				checks[x] = tab.isInSummary();
				++x;
			}
		}
		// With no eligible tab, the summary checkbox is unchecked instead of showing an empty
		// dialog.
		if (x < 1) {
			summaryPref.setChecked(false);
			Toast.makeText(this, "Summary tab requres at least 1 enabled tabs of: Dialer, Tasks, Calendar, SMS, or EMail"
					, Toast.LENGTH_LONG).show();
		} else
			new AlertDialog.Builder(this).setTitle("Select 1 or more")
			.setMultiChoiceItems(names, checks, new SummaryTabChoiceListener(this, checks))
			.setPositiveButton("Done", new SummaryDoneListener(this, x, checks, names, activeTabs, summaryPref))
			.setNegativeButton("Cancel", null).create().show();
	}
	
	/**
	 * Created on the first call and reused after that.
	 */
	public static ConfigHelper getHelper() {
		if (helper == null)
			helper = new ConfigHelper();
		return helper;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.log("onActivityResult " + requestCode);
		// A cancelled or empty result has no data and is ignored.
		if (data == null)
			return;
		// The request code is taken as the ordinal of the AppChoice that started the pick, so only
		// codes below the AppChoice count are handled. Any failure while storing the chosen
		// component is printed and swallowed.
		if (requestCode < AppChoice.values().length) {
			try {
				AppChoice appChoice = AppChoice.values()[requestCode];
				if (data.getComponent() != null) {
					appChoice.setComponent(data.getComponent().flattenToString());
					appChoice.updateSummary(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * May return null when the voicemail-app option is on but no app has been chosen; in that case
	 * the user is shown a toast. Otherwise it builds a call intent to the voicemail number the
	 * telephony service reports.
	 */
	public static Intent getVoicemailIntent() {
		Intent intent;
		if (prefs.getBoolean("use_voicemail_app", false)) {
			intent = AppChoice.voicemail_app.getLaunchIntent();
			if (intent == null)
				Toast.makeText(appContext, "Please select a voicemail app in Settings", Toast.LENGTH_SHORT).show();
		} else {
			String vm = ((TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
			intent = App.getCallIntent(vm);
		}
		return intent;
	}

	/**
	 * The context argument is not used; prefs must already be set.
	 */
	public static boolean isRunWhenLocked(Context context) {
		return prefs.getBoolean("run_when_locked", false) ;
	}

	/**
	 * Calls initPrefs first, so it is safe to call before the settings screen has ever opened. The
	 * landing pad counts as on only while run_when_locked is off.
	 */
	public static boolean isLandingPadOn(Context context) {
		initPrefs(context);
		return isRunWhenLocked(context) ? false : prefs.getBoolean("landing_pad", false);
	}
	
	public static long getMissedCleared() {
		return prefs.getLong("missedCleared", System.currentTimeMillis());
	}
	
	public static void setMissedCleared(long clearMissed) {
		prefs.edit().putLong("missedCleared", clearMissed).commit();
	}

	/**
	 * Hiding the email or SMS body, and waking on SMS, take effect only while run_when_locked is
	 * on; otherwise these return false whatever is stored.
	 */
	public static boolean shouldHideEmailBody() {
		if (isRunWhenLocked(appContext)) {
			return prefs.getBoolean("hide_email_body", false);
		} else
			return false;
	}

	public static boolean shouldHideSmsBody() {
		return isRunWhenLocked(appContext) ? prefs.getBoolean("hide_sms_body", false) : false;
	}

	public static boolean shouldWakeOnSms() {
		return isRunWhenLocked(appContext) ? prefs.getBoolean("wake_on_sms", false) : false;
	}

	/**
	 * When the key is unset it reads as false, so this returns true.
	 */
	public static boolean isGoogleContactsOff(Context context) {
		return !prefs.getBoolean("contact_google", false);
	}

	public static boolean isTasksAddonInstalled() {
		PackageManager pm = appContext.getPackageManager();
		boolean result = false;
		try {
			pm.getPackageInfo("com.bellator.tasksaddon", 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * An add-on that is not installed counts as not updated; the installed version must have
	 * versionCode 7 or higher.
	 */
	public static boolean isTasksAddonUpdated() {
		PackageManager pm = appContext.getPackageManager();
		boolean result = false;
		try {
			PackageInfo pi = pm.getPackageInfo("com.bellator.tasksaddon", 0);
			result = pi.versionCode >= 7;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static boolean hasMailProviderInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean result = false;
		try {
			pm.getPackageInfo("com.bellator.mailprovider", 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * Starts at true, so a missing package also counts as needing an update. For example,
	 * versionCode 4 needs an update and 5 does not.
	 */
	public static boolean mailProviderNeedsUpdate(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean result = true;
		try {
			PackageInfo pi = pm.getPackageInfo("com.bellator.mailprovider", 0);
			DebugLog.log("MailProvider versionCode " + pi.versionCode);
			result = pi.versionCode <= 4;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static boolean usesMailProtocol(Context context) {
		initPrefs(context);
		return prefs.getBoolean("use_mail_protocol", false);
	}
	
	/**
	 * If the mail protocol is on but its add-on has been removed, the option is switched off. If
	 * the add-on is present but old, a dialog with only an Update button is shown.
	 */
	public static void checkMailProtocolUpdate(Activity activity) {
		if (usesMailProtocol(activity)) {
			if (!Prefs.hasMailProviderInstalled(activity)) {				
				prefs.edit().putBoolean("use_mail_protocol", false).commit();
			} else if (Prefs.mailProviderNeedsUpdate(activity)) {
				new AlertDialog.Builder(activity)
					.setTitle("Need to update POP/IMAP add-on")
					.setMessage("Executive Assistant now supports multiple POP/IMAP accounts.  " +
							"This change requires the latest version of the POP/IMAP add-on " +
							"(even if you only need one account).\n\nPress Update to get it.")
							.setPositiveButton("Update", new UpdateAddonClickListener(activity))
					.create().show();
			}
		}
	}
	
	/**
	 * Returns true when it has shown the update dialog, so the caller knows to wait; it returns
	 * false when the add-on is already current.
	 */
	public boolean ensureTasksAddon(CheckBoxPreference tasksTabPref) {
		boolean result;
		if (Prefs.isTasksAddonUpdated())
			result = false;
		else {
			showUpdateDialog("Need to update Tasks add-on", 
					"Press Update to install the latest version of the Executive Assistant Tasks Add-on", 
					"Update", tasksTabPref);
			result = true;
		}
		return result;
	}
	
	public void showUpdateDialog(String title, String message, String positiveButton, CheckBoxPreference tasksTabPref) {
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveButton, new UpdateDialogListener(this, tasksTabPref))
				.setNegativeButton("Cancel", null)
				.create().show();
	}
	
	/**
	 * When a receiver is given, it is registered for package-added broadcasts before the store
	 * opens, so it hears when the add-on is installed. The store URL depends on the edition. If
	 * the launch throws, for example because no app handles the URI, a fallback message is shown
	 * instead.
	 */
	public static void openAddonMarket(Activity activity, BroadcastReceiver receiver) {
		try {
			if (receiver != null) {
				IntentFilter intf = new IntentFilter();
				intf.addAction(Intent.ACTION_PACKAGE_ADDED);
				intf.addDataScheme("package");
				activity.registerReceiver(receiver, intf);
			}
			String url = ActiveLock.edition == Edition.ubinuri ? "tstore://PRODUCT_VIEW/0000060522/0" 
					: ActiveLock.edition ==  Edition.amazon ? "http://www.amazon.com/gp/mas/dl/android?p=com.bellator.tasksaddon"
				: "market://details?id=com.bellator.tasksaddon";
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			new AlertDialog.Builder(activity)
					.setTitle("Market app not available")
					.setMessage("You can also download the Tasks add-on from AndAppStore.com or Slideme.org.  Just search for 'Executive Assistant'.")
					.setNegativeButton("OK", null).create().show();
		}
	}

	/**
	 * Missing user names or passwords become empty strings, never null.
	 */
	public static UsernamePasswordCredentials getMailCredentials() {
		return new UsernamePasswordCredentials(prefs.getString("username", ""), prefs.getString("password", ""));
	}

	public static UsernamePasswordCredentials getReaderCredentials() {
		return new UsernamePasswordCredentials(prefs.getString("reader_name", ""), 
				prefs.getString("reader_password", ""));
	}

	/**
	 * Any stored value counts, including an empty string; only an absent key returns false.
	 */
	public static boolean hasTwitterAccount() {
		return prefs.getString("twitter_username", null) != null;
	}
	
	public static UsernamePasswordCredentials getGvCredentials() {
		return new UsernamePasswordCredentials(prefs.getString("gv_name", ""), 
				prefs.getString("gv_password", ""));
	}

	/**
	 * An empty or unset number returns null; otherwise it returns the number formatted for
	 * display.
	 */
	public static String getIfFoundNumber() {
		String ifFound = prefs.getString("if_found", "");
		return ifFound.length() == 0 ? null : PhoneNumberUtils.formatNumber(ifFound);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (packageReceiver != null)
			unregisterReceiver(packageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The theme index is stored as a string; a value that is not numeric throws
	 * NumberFormatException.
	 */
	public static int getThemeIndex() {
		return Integer.valueOf(prefs.getString("theme", "0"));
	}

	/**
	 * Any parse failure falls back to 1 day.
	 */
	public static int getEventDays() {
		int intValue;
		try {
			String stringValue = prefs.getString("event_days", "1");
			intValue = Integer.valueOf(stringValue);
		} catch (Exception e) {
			e.printStackTrace();
			intValue = 1;
		}
		return intValue;
	}

	/**
	 * Unlike getEventDays, a value that is not numeric throws here.
	 */
	public static int getMaxEvents() {
		return Integer.valueOf(prefs.getString("max_events", "20"));
	}

	public static boolean isSystemPatternLockOn() {
		// Reads a system setting that counts as off when absent (0).
		return Settings.System.getInt(appContext.getContentResolver(), "lock_pattern_autolock", 0) != 0;
	}

	public static boolean hasDataAccount() {
		return AccountStore.getDefaultAccount() != null;
	}
}
