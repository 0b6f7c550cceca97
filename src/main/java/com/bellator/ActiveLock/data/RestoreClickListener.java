package com.bellator.ActiveLock.data;

import android.content.DialogInterface;

/** OK on the restore warning: brings the backed-up settings and database back. */
public class RestoreClickListener implements DialogInterface.OnClickListener {
	private final BackupRestore activity;

	public RestoreClickListener(BackupRestore activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.runBackupOrRestore(BackupMode.Restore);
	}
}
