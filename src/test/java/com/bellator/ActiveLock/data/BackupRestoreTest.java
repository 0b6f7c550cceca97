/*
 * Tests the BackupRestore screen: a password-protected backup of preferences and the database,
 * restore, deleting the backup, restart, and the restore offer when ActiveLock starts. setUp
 * deletes all three backup files so each test starts with no backup. open builds the screen and
 * types the password. click and confirm press a view or the latest dialog's OK, then drain the
 * main looper so the work and its status text have finished before assertions.
 */
package com.bellator.ActiveLock.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.GettingStarted;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	@Before
	public void setUp() {
		BackupRestore.prefsBackupFile.delete();
		BackupRestore.dbBackupFile.delete();
		BackupRestore.fbPrefsBackupFile.delete();
	}

	BackupRestore open(String password) {
		BackupRestore activity = Robolectric.buildActivity(BackupRestore.class).setup().get();
		((EditText) activity.findViewById(R.id.password)).setText(password);
		return activity;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Inserts a k9 account row directly into the accounts table, so a restore can be judged by
	 * what App.accounts holds afterwards.
	 */
	static void addAccount(String name) {
		ContentValues values = new ContentValues();
		values.put("username", name);
		values.put("account_type", MailSource.k9.toString());
		values.put("color", App.colors[0]);
		AppInitializer.insert("accounts", values);
	}

	@Test
	public void restoreBringsBackedUpSettingsAndRows() {
		Prefs.prefs.edit().putString("theme", "2").putBoolean("show_sms_tab", false)
				.putInt("textSizeMultiplier", 125).putLong("missedCleared", 42L).putFloat("f", 1.5f).commit();
		addAccount("me@example.com");
		BackupRestore activity = open("secret");
		click(activity, R.id.backup);
		assertTrue(BackupRestore.hasBackupFiles());
		assertTrue(text(activity, R.id.backup_date).startsWith("Backed up on "));

		// "extra" is not in the backup, so restore must remove it rather than merge the two sets
		// of settings.
		Prefs.prefs.edit().putString("theme", "0").putInt("textSizeMultiplier", 75).putBoolean("extra", true).commit();
		AppInitializer.delete("accounts", null);
		addAccount("other@example.com");
		click(activity, R.id.restore);
		confirm();

		assertEquals(activity.getString(R.string.restore_succeeded), text(activity, R.id.restore_status));
		assertEquals("2", Prefs.prefs.getString("theme", null));
		assertFalse(Prefs.prefs.getBoolean("show_sms_tab", true));
		assertEquals(42L, Prefs.prefs.getLong("missedCleared", 0));
		assertEquals(1.5f, Prefs.prefs.getFloat("f", 0), 0);
		assertFalse(Prefs.prefs.contains("extra"));
		// textSize is recomputed from the restored multiplier: 14 * 125 / 100 = 17.5.
		assertEquals(14f * 1.25f, App.textSize, 0.01);
		assertEquals(1, App.accounts.size());
		assertEquals("me@example.com", App.accounts.values().iterator().next().username);
	}

	@Test
	public void wrongPasswordFailsAndChangesNothing() {
		// Fixed settings: the same backup bytes each run, which "guess" fails to decrypt.
		Prefs.prefs.edit().putString("theme", "2").putLong("missedCleared", 42L).commit();
		click(open("secret"), R.id.backup);
		Prefs.prefs.edit().putString("theme", "1").commit();

		// The screen is reopened with a different password; the failed restore must leave the
		// theme at its later value "1".
		BackupRestore activity = open("guess");
		click(activity, R.id.restore);
		confirm();

		assertEquals("Restore FAILED: Incorrect password.", text(activity, R.id.restore_status));
		assertEquals("1", Prefs.prefs.getString("theme", null));
	}

	@Test
	public void secondBackupAsksAndDeleteRemovesTheBackup() {
		BackupRestore activity = open("secret");
		assertFalse(activity.findViewById(R.id.restore).isEnabled());
		click(activity, R.id.backup);
		click(activity, R.id.backup);
		assertEquals("Replace existing backup files?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		click(activity, R.id.delete_backup);
		confirm();
		assertFalse(BackupRestore.hasBackupFiles());
		assertEquals(activity.getString(R.string.not_backed_up), text(activity, R.id.backup_date));
		assertFalse(activity.findViewById(R.id.restore).isEnabled());
		assertFalse(activity.findViewById(R.id.delete_backup).isEnabled());
	}

	@Test
	public void restartOpensTheMainScreen() {
		BackupRestore activity = open("");
		click(activity, R.id.restart);
		assertEquals(ActiveLock.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstRunWithABackupOffersTheRestore() {
		click(open("secret"), R.id.backup);
		ActiveLock main = Robolectric.buildActivity(ActiveLock.class).setup().get();
		assertEquals("Restore settings from backup?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm();
		assertEquals(BackupRestore.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ActiveLock again = Robolectric.buildActivity(ActiveLock.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(GettingStarted.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
