package com.bellator.ActiveLock.prefs;

import android.app.Activity;
import android.content.DialogInterface;

import com.bellator.ActiveLock.data.Accounts;

/**
 * "Update" in the POP/IMAP add-on dialog: opens the add-on's store page.
 */
public class UpdateAddonClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	public UpdateAddonClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		Accounts.installAddon(activity, null);
	}
}
