package com.bellator.ActiveLock.prefs;

import android.content.Intent;
import android.preference.Preference;

import com.bellator.ActiveLock.data.BackupRestore;

/**
 * Opens Backup or Restore. Settings closes behind it: a restore replaces the stored settings, and
 * the checkboxes on this screen would otherwise still show the old values.
 */
public class BackupRestoreClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	public BackupRestoreClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceClick(Preference preference) {
		prefs.startActivity(new Intent(prefs, BackupRestore.class));
		prefs.finish();
		return true;
	}
}
