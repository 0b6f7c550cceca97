package com.bellator.ActiveLock;

import android.content.DialogInterface;

/**
 * About dialog's store button (free editions): the maker's other apps.
 */
class MarketListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;

	MarketListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		ActiveLock.launchMoreApps(activity, true, "ExecAssist");
	}
}
