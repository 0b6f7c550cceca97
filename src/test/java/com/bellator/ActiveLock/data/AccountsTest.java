/*
 * Robolectric tests for the Accounts screen and the account-storage code around it: saving,
 * listing, removing and importing mail accounts, syncing the POP/IMAP add-on's accounts, and
 * feeding each MailSource's unread mail into the email tab. The put helper seeds content providers
 * registered on demand. The saved helper writes an Account2 through Accounts.saveAccount and
 * reloads App's cache. The rows helper reads the accounts table back as "type:username" strings,
 * so one assertion checks content and order. setUp makes AsyncTask bodies run inline, and idle
 * drains the main looper, so clicks and background work have finished before each assertion.
 */
package com.bellator.ActiveLock.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.AtomServer;
import com.bellator.stubs.StandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	Application app;
	/**
	 * Authorities already registered in this test, so put registers each StandInProvider only once
	 * and later rows for the same authority go to the same provider.
	 */
	final HashSet<String> providers = new HashSet<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// AsyncTask bodies run on the calling thread; their results are still posted to the paused
		// main looper, which is why tests call idle afterwards.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Inserts one row: kv holds alternating column names and values, and it must have an even
	 * length. A Long value is stored as a long; any other value is cast to String, so a value of
	 * another type would fail the cast.
	 */
	void put(String authority, String table, Object... kv) {
		if (providers.add(authority))
			Robolectric.setupContentProvider(StandInProvider.class, authority);
		ContentValues values = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof Long)
				values.put((String) kv[i], (Long) kv[i + 1]);
			else
				values.put((String) kv[i], (String) kv[i + 1]);
		app.getContentResolver().insert(Uri.parse("content://" + authority + "/" + table), values);
	}

	/**
	 * Builds an account with id 0, the first palette colour and a final true flag, then saves it
	 * and reloads App's account map so readers see it at once. Callers later read the returned
	 * object's id, so saveAccount is expected to set it.
	 */
	static Account2 saved(String name, MailSource type, String password) {
		Account2 a = new Account2(0, type, App.colors[0], name, password, true);
		Accounts.saveAccount(a);
		App.reloadAccounts();
		return a;
	}

	/**
	 * Ordering by _id makes the list follow insertion order, so a test can check which row came
	 * first as well as which rows remain.
	 */
	static ArrayList<String> rows() {
		ArrayList<String> rows = new ArrayList<String>();
		Cursor c = AppInitializer.query("accounts", null, "_id");
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			rows.add(c.getString(c.getColumnIndex("account_type")) + ":" + c.getString(c.getColumnIndex("username")));
		c.close();
		return rows;
	}

	/**
	 * Runs whatever is queued on the paused main looper, such as dialog callbacks and AsyncTask
	 * results.
	 */
	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void screenListsSavedAccountsCheckedAndCandidatesUnchecked() {
		saved("saved@x.com", MailSource.get_from_google, "pw");
		put(AccountCounter.authority, "accounts", "accountName", "k9@x.com");
		put(EEMessageSync.authority, "accounts", "accountName", "ee@x.com");
		put(EmailCursor.touchdownAuthority, "accounts", "name", "work");
		ActivityController<Accounts> c = Robolectric.buildActivity(Accounts.class);
		// The device account is added before setup, so it already exists when the activity's
		// lifecycle runs.
		shadowOf(AccountManager.get(c.get())).addAccount(new Account("phone@gmail.com", "com.google"));
		Accounts a = c.setup().get();
		idle();
		String[] names = { "saved@x.com", "k9@x.com", "ee@x.com", "phone@gmail.com", "TouchDown" };
		assertEquals(names.length, a.adapter.getCount());
		HashSet<Integer> colors = new HashSet<Integer>();
		for (int i = 0; i < names.length; i++) {
			View row = a.adapter.getView(i, null, a.accountList);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals(i == 0, ((CheckBox) row.findViewById(R.id.checked)).isChecked());
			colors.add(((Account2) a.adapter.getItem(i)).color);
		}
		// Five distinct colours in the set means no two rows share a colour.
		assertEquals(names.length, colors.size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.honeycomb_note).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.instructions)).getText().toString().startsWith("Uncheck"));
		// Clicking a candidate's name opens a confirmation dialog; pressing OK saves that
		// candidate as a k9 row.
		a.adapter.getView(1, null, a.accountList).findViewById(R.id.name).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[get_from_google:saved@x.com, k9:k9@x.com]", rows().toString());
	}

	/**
	 * Fills the add-account dialog's user name, password and get_from_google box, presses OK and
	 * idles so the save finishes before returning.
	 */
	AlertDialog addAccount(Accounts a, String user, String password, boolean fromGoogle) {
		a.findViewById(R.id.add_account).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.username)).setText(user);
		((EditText) d.findViewById(R.id.password)).setText(password);
		((CheckBox) d.findViewById(R.id.get_from_google)).setChecked(fromGoogle);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	@Test
	public void addedAccountIsSavedOnceAndUncheckedOneRemovedOnLeaving() {
		ActivityController<Accounts> c = Robolectric.buildActivity(Accounts.class).setup();
		Accounts a = c.get();
		idle();
		// A whitespace-only user name with an empty password saves nothing.
		addAccount(a, "  ", "", false);
		assertTrue(rows().isEmpty());

		addAccount(a, "me@gmail.com", "pw", true);
		assertEquals("[get_from_google:me@gmail.com]", rows().toString());
		c.pause().resume().pause().resume();
		assertEquals("[get_from_google:me@gmail.com]", rows().toString());
		// Saving a get_from_google account raises that source's count to 1, and an alarm gets
		// scheduled.
		assertEquals(1, MailSource.get_from_google.count);
		assertFalse(shadowOf((android.app.AlarmManager) app.getSystemService(Application.ALARM_SERVICE))
				.getScheduledAlarms().isEmpty());

		// The click alone changes nothing; the delete happens at the following pause.
		a.adapter.getView(0, null, a.accountList).findViewById(R.id.checked).performClick();
		c.pause();
		assertTrue(rows().isEmpty());
		assertEquals(0, MailSource.get_from_google.count);
		c.resume();
		a.adapter.getView(0, null, a.accountList).findViewById(R.id.checked).performClick();
		c.pause();
		assertEquals("[get_from_google:me@gmail.com]", rows().toString());
	}

	@Test
	public void popImapInstallsTheAddonThenOpensAndSyncsItsAccounts() {
		// A mail_provider account exists before the add-on package is installed.
		saved("gone@pop.com", MailSource.mail_provider, "");
		ActivityController<Accounts> c = Robolectric.buildActivity(Accounts.class).setup();
		Accounts a = c.get();
		idle();
		// the add-on still needed: an unchecked POP/IMAP account is removed on leaving
		a.adapter.getView(0, null, a.accountList).findViewById(R.id.checked).performClick();
		c.pause().resume();
		assertTrue(rows().isEmpty());
		// With the add-on not installed, the button offers to install it, and clicking it opens
		// the store details page for the add-on's package.
		Button pop = (Button) a.findViewById(R.id.add_pop_imap);
		assertEquals("Install POP/IMAP add-on", pop.getText().toString());
		pop.performClick();
		assertEquals("market://details?id=com.bellator.mailprovider",
				shadowOf(app).getNextStartedActivity().getData().toString());

		// Installing the add-on package and broadcasting PACKAGE_ADDED for it makes the screen
		// start the add-on's CreateEmailAccount action.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.bellator.mailprovider";
		pi.versionCode = 5;
		shadowOf(app.getPackageManager()).installPackage(pi);
		// The add-on's provider lists two accounts with accountIds "1" and "2".
		put(ProviderEmailTask.authority, "accounts", "account", "a@pop.com", "accountId", "1");
		put(ProviderEmailTask.authority, "accounts", "account", "b@pop.com", "accountId", "2");
		ContentValues mail = new ContentValues();
		// A stale mail_provider account that owns one email row, plus a k9 account with the same
		// name. After syncAccounts, the stale row and its email are gone, the k9 row stays, and
		// the add-on's two accounts are added after it in _id order.
		mail.put("account_id", saved("old@pop.com", MailSource.mail_provider, "").id);
		AppInitializer.insert("email", mail);
		saved("old@pop.com", MailSource.k9, "");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.bellator.mailprovider")));
		idle();
		assertEquals("com.bellator.actions.CreateEmailAccount", shadowOf(app).getNextStartedActivity().getAction());

		c.pause().resume();
		assertEquals("Add POP/IMAP account", pop.getText().toString());
		a.syncAccounts();
		assertEquals("[k9:old@pop.com, mail_provider:a@pop.com, mail_provider:b@pop.com]", rows().toString());
		assertEquals(0, AppInitializer.query("email", null).getCount());
		// Opening an add-on account passes that account's accountId as the "account" extra, here
		// "2" for the second one.
		a.openMailAccount("b@pop.com");
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals("com.bellator.actions.EditEmailAccount", edit.getAction());
		assertEquals("2", edit.getStringExtra("account"));
	}

	@Test
	public void firstRunImportsTheMailAppsAccounts() {
		put(AccountCounter.authority, "accounts", "accountName", "k9@x.com");
		put(EEMessageSync.authority, "accounts", "accountName", "k9@x.com");
		put(EEMessageSync.authority, "accounts", "accountName", "ee@x.com");
		shadowOf(AccountManager.get(app)).addAccount(new Account("phone@gmail.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("web@gmail.com", "com.google"));
		put(PhoneDbSync.authority, "accounts", "name", "phone@gmail.com");
		put(EmailCursor.touchdownAuthority, "accounts", "name", "work");

		Accounts.saveAccounts(app);
		assertEquals("[k9:k9@x.com, ee:ee@x.com, gmail:phone@gmail.com, td:TouchDown]", rows().toString());
		assertTrue(Prefs.prefs.getBoolean("touchdown_events", false));
		assertEquals(1, MailSource.td.count);
	}

	/**
	 * getEmailText is private, so it is called by reflection; invoking it with a null receiver
	 * requires the method to be static.
	 */
	static String emailText() throws Exception {
		Method m = WidgetUpdateService.class.getDeclaredMethod("getEmailText");
		m.setAccessible(true);
		return m.invoke(null).toString();
	}

	/**
	 * Runs one update synchronously by passing an intent whose action is the enum constant's name
	 * to onHandleIntent.
	 */
	static void runAction(AlarmAction action) {
		Robolectric.buildService(AlarmService.class).create().get()
				.onHandleIntent(new Intent().setAction(action.toString()));
	}

	@Test
	public void googleMailUpdateFillsTheEmailTabAndTellsOfAWrongPassword() throws Exception {
		AtomServer server = new AtomServer();
		try {
			server.addUser("me@gmail.com", "pw");
			for (int i = 1; i <= 2; i++)
				server.addEntry("me@gmail.com", "/mail/feed/atom", "<title>Subject " + i + "</title><summary>Body</summary>"
						+ "<author><name>Ann</name><email>ann@x.com</email></author><issued>2024-01-0" + i
						+ "T10:00:00Z</issued><id>m" + i + "</id>");
			// mail_url points the feed request at the local server.
			Prefs.prefs.edit().putString("mail_url", server.url()).commit();
			Account2 a = saved("me@gmail.com", MailSource.get_from_google, "pw");
			runAction(AlarmAction.UpdateEmail);
			assertEquals(2, FeatureFlag.email.content().count());
			Cursor c = AppInitializer.query("email", null, "date");
			c.moveToFirst();
			assertEquals("Subject 1", c.getString(c.getColumnIndex("title")));
			assertEquals(a.id, c.getLong(c.getColumnIndex("account_id")));
			c.close();
			assertFalse(emailText().contains("Invalid"));

			a.password = "wrong";
			Accounts.saveAccount(a);
			App.reloadAccounts();
			runAction(AlarmAction.UpdateEmail);
			assertEquals(401, EmailUpdateTask.statusCode);
			assertTrue(emailText().startsWith("** Invalid username and/or password for me@gmail.com **"));
			Accounts.deleteAccountById(a.id);
			App.reloadAccounts();
			assertFalse(emailText().contains("Invalid"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void mailAppsUnreadMailJoinsTheEmailTab() {
		saved("k9@x.com", MailSource.k9, "");
		saved("ee@x.com", MailSource.ee, "");
		saved("phone@gmail.com", MailSource.gmail, "");
		saved("a@pop.com", MailSource.mail_provider, "");
		saved("TouchDown", MailSource.td, "");
		put(AccountCounter.authority, "inbox_messages", "account", "k9@x.com", "sender", "Bob", "subject", "K",
				"preview", "p", "uri", "k9://1", "unread", "true", "date", 4L);
		put(AccountCounter.authority, "inbox_messages", "account", "k9@x.com", "unread", "false", "date", 3L);
		put(EEMessageSync.authority, "inbox_messages", "account", "ee@x.com", "sender", "Eve", "subject", "E",
				"preview", "p", "uri", "ee://1", "unread", "true", "date", 5L);
		put(PhoneDbSync.authority, "conversations", "account", "phone@gmail.com", "conversationId", "c1",
				"fromAddress", "Gail", "subject", "G", "snippet", "s", "date", 6L, "unread", 1L);
		put(ProviderEmailTask.authority, "messages", "account", "a@pop.com", "messageId", "p1", "sender", "Pop",
				"subject", "P", "summary", "s", "date", 7L);
		put(EmailCursor.touchdownAuthority, "messages", "sender", "Tom", "subject", "T", "preview", "p",
				"received", 8L, "read", 0L);

		runAction(AlarmAction.UpdateK9Msgs);
		runAction(AlarmAction.UpdateEEMsgs);
		runAction(AlarmAction.UpdatePhoneDBMsgs);
		runAction(AlarmAction.GetEMailFromProvider);
		runAction(AlarmAction.UpdateTDMsgs);
		assertEquals(5, FeatureFlag.email.content().count());
	}

	@Test
	public void receiversAddTheAddonsAccountAndStartOrScheduleUpdates() {
		// A nonzero gmail count is set before the broadcast is delivered.
		MailSource.gmail.count = 1;
		new GMailReceiver().onReceive(app, new Intent("android.intent.action.PROVIDER_CHANGED"));
		assertEquals("UpdatePhoneDBMsgs", shadowOf(app).getNextStartedService().getAction());
		new K9Listener().onReceive(app, new Intent("com.fsck.k9.intent.action.EMAIL_RECEIVED"));
		assertEquals(1, shadowOf((android.app.AlarmManager) app.getSystemService(Application.ALARM_SERVICE))
				.getScheduledAlarms().size());

		EMailReceiver r = new EMailReceiver();
		r.onReceive(app, new Intent("com.bellator.mailprovider.error"));
		assertEquals(MailStatus.error, EMailReceiver.lastStatus);
		r.onReceive(app, new Intent("com.bellator.mailprovider.goodAccount").putExtra("account", "a@pop.com"));
		r.onReceive(app, new Intent("com.bellator.mailprovider.goodAccount").putExtra("account", "a@pop.com"));
		assertEquals("[mail_provider:a@pop.com]", rows().toString());
		assertTrue(Prefs.usesMailProtocol(app));
		assertEquals(1, MailSource.mail_provider.count);
		r.onReceive(app, new Intent("com.bellator.mailprovider.newMail"));
		assertEquals(MailStatus.ok, EMailReceiver.lastStatus);
		assertEquals("GetEMailFromProvider", shadowOf(app).getNextStartedService().getAction());
	}
}
