/*
 * Turns each battery broadcast it receives into a whole-number percentage and writes it, with a
 * charging note when plugged in, into the main screen's battery view.
 */
package com.bellator.ActiveLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Shows the battery level on the main screen, with "charging" while plugged in.
 */
class BatteryReceiver extends BroadcastReceiver {
	final ActiveLock activity;

	BatteryReceiver(ActiveLock activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// A scale of zero or less shows the raw level; otherwise integer division truncates, e.g.
		// level 45 and scale 200 give 4500 / 200 = 22%.
		String text = "Battery " + (scale > 0 ? level * 100 / scale : level) + "%";
		if (plugged != 0)
			text += " charging";
		activity.batteryView.setText(text);
	}
}
