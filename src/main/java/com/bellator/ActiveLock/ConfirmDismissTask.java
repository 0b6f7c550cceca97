package com.bellator.ActiveLock;

import android.app.AlertDialog;

/**
 * Closes a confirmation left unanswered (posted 3 s after it shows).
 */
class ConfirmDismissTask implements Runnable {
	final ActiveLock activity;
	final AlertDialog dialog;

	ConfirmDismissTask(ActiveLock activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void run() {
		if (dialog.isShowing() && !activity.isFinishing())
			dialog.dismiss();
	}
}
