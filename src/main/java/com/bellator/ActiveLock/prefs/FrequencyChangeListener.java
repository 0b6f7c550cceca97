/*
 * Turns a frequency preference's new value, minutes as a string, into an alarm. Positive values
 * reschedule the action's alarm at that interval, zero or less cancels it, and unparsable text is
 * rejected so the old value stays.
 */
package com.bellator.ActiveLock.prefs;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.Preference;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;

/**
 * Reschedules an update when its frequency (minutes, as a string) changes; 0 (manual) cancels its
 * alarm.
 */
public class FrequencyChangeListener implements Preference.OnPreferenceChangeListener {
	final Context context;
	final AlarmAction action;

	public FrequencyChangeListener(Context context, AlarmAction action) {
		this.context = context;
		this.action = action;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		long minutes;
		try {
			// A value like "abc" throws here and false is returned, so the preference is not
			// changed.
			minutes = Long.parseLong((String) newValue);
		} catch (NumberFormatException e) {
			return false;
		}
		DebugLog.log("frequency " + action + " " + minutes);
		// For example "15" gives 15 * 60000 = 900000 ms between updates.
		if (minutes > 0)
			AlarmService.scheduleAlarm(context, action, minutes * 60000L);
		else
			cancel(context, action);
		return true;
	}

	static void cancel(Context context, AlarmAction action) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(action.getPendingIntent());
	}
}
