package com.bellator.ActiveLock;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Help dialog's "Getting Started" button: runs the Getting Started guide again.
 */
class GettingStartedListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;

	GettingStartedListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, GettingStarted.class));
	}
}
