package com.bellator.ActiveLock;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * While attached, a ringing or answered call closes the main screen so the phone app shows.
 */
class PhoneStateTracker extends PhoneStateListener {
	ActiveLock activity;

	void attach(ActiveLock activity) {
		this.activity = activity;
	}

	void detach() {
		activity = null;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (activity != null && state != TelephonyManager.CALL_STATE_IDLE) {
			DebugLog.log("ActiveLock stopping -- phone in use");
			activity.finish();
		}
	}
}
