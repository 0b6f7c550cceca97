package com.bellator.ActiveLock;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellator.ActiveLock.data.BackupRestore;

/**
 * First run with backup files, "Yes": opens Backup or Restore.
 */
class RestoreYesListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;

	RestoreYesListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, BackupRestore.class));
		activity.finish();
	}
}
