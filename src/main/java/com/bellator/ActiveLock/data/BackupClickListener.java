package com.bellator.ActiveLock.data;

import android.content.DialogInterface;

/** OK on "Replace existing backup files?" (or Backup with none yet): writes the backup. */
public class BackupClickListener implements DialogInterface.OnClickListener {
	private final BackupRestore activity;

	public BackupClickListener(BackupRestore activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.runBackupOrRestore(BackupMode.Backup);
		activity.refreshBackupInfo();
	}
}
