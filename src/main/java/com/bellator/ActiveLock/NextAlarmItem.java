package com.bellator.ActiveLock;

import android.content.Intent;
import android.provider.AlarmClock;

/**
 * The "next alarm" row of the summary.
 */
class NextAlarmItem {
	final ActiveLock activity;

	NextAlarmItem(ActiveLock activity) {
		this.activity = activity;
	}

	String text() {
		return "Next alarm: " + activity.getNextAlarm();
	}

	/** Opens the alarm clock's list of alarms. */
	Intent getIntent() {
		return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
	}
}
