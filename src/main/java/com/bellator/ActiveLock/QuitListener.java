package com.bellator.ActiveLock;

import android.content.DialogInterface;

/**
 * Unlicensed dialog's Quit button: closes the main screen.
 */
class QuitListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;

	QuitListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
