/*
 * On the dialog's positive click, deletes the three backup files named by BackupRestore's static
 * fields and refreshes the screen's backup info.
 */
package com.bellator.ActiveLock.data;

import android.content.DialogInterface;

/** OK on "Delete current backup files?": removes the backup files. */
public class DeleteBackupListener implements DialogInterface.OnClickListener {
	private final BackupRestore activity;

	public DeleteBackupListener(BackupRestore activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// File.delete returns false for a missing file instead of throwing, so every delete still
		// runs.
		BackupRestore.prefsBackupFile.delete();
		BackupRestore.dbBackupFile.delete();
		BackupRestore.fbPrefsBackupFile.delete();
		activity.refreshBackupInfo();
	}
}
