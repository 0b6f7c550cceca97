package com.bellator.ActiveLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The Unlock screen dismissed the keyguard ("com.bellator.unlock_finished"): the launch goes ahead.
 */
class UnlockReceiver extends BroadcastReceiver {
	final ActiveLock activity;
	final Intent intent;

	UnlockReceiver(ActiveLock activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onReceive(Context context, Intent broadcast) {
		activity.launchIntent(intent);
	}
}
