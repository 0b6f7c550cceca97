package com.bellator.ActiveLock;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellator.ActiveLock.data.Accounts;

/**
 * First run with backup files, "No": goes on as a first run without backups, to Getting Started.
 */
class RestoreNoListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;

	RestoreNoListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Accounts.saveAccounts(activity);
		activity.startActivity(new Intent(activity, GettingStarted.class));
		activity.finish();
	}
}
