package com.bellator.ActiveLock;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Proceed with launch?" OK: runs the launch callback, then unlocks and launches.
 */
class ConfirmLaunchListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;
	final Runnable callback;
	final Intent intent;

	ConfirmLaunchListener(ActiveLock activity, Runnable callback, Intent intent) {
		this.activity = activity;
		this.callback = callback;
		this.intent = intent;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (callback != null)
			callback.run();
		activity.handleUnlock(intent);
	}
}
