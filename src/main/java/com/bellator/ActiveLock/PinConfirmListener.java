package com.bellator.ActiveLock;

import android.content.DialogInterface;
import android.content.Intent;

import com.bellator.ActiveLock.security.PinDialogHelper;

/**
 * PIN unlock dialog's OK: the right PIN goes on with the launch; a wrong one launches nothing.
 */
class PinConfirmListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;
	final PinDialogHelper pin;
	final Intent intent;

	PinConfirmListener(ActiveLock activity, PinDialogHelper pin, Intent intent) {
		this.activity = activity;
		this.pin = pin;
		this.intent = intent;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (pin.matches())
			activity.launchIntent(intent);
	}
}
