package com.bellator.ActiveLock;

import android.content.DialogInterface;

/**
 * OK of the T store licence error: closes the error screen, and with it the app.
 */
class ErrorDialogListener implements DialogInterface.OnClickListener {
	final GettingStartedPicker picker;

	ErrorDialogListener(GettingStartedPicker picker) {
		this.picker = picker;
	}

	public void onClick(DialogInterface dialog, int which) {
		picker.finish();
	}
}
