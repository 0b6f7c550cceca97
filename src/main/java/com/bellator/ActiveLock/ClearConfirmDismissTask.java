package com.bellator.ActiveLock;

import android.app.AlertDialog;

/**
 * Closes an unanswered "Clear the list?" confirmation, as ConfirmDismissTask does for launches.
 */
class ClearConfirmDismissTask extends ConfirmDismissTask {
	ClearConfirmDismissTask(ActiveLock activity, AlertDialog dialog) {
		super(activity, dialog);
	}
}
