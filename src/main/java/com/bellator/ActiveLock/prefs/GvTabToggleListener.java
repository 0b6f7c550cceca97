/*
 * Handles the Google Voice tab checkbox, storing its state first. Off cancels the UpdateGV alarm.
 * On with an empty stored user name opens the credentials dialog under "gv_name" and
 * "gv_password"; otherwise the update is scheduled. In every case the widgets are redrawn.
 */
package com.bellator.ActiveLock.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Google Voice on: asks for its credentials when none are stored, else schedules its update;
 * off: its alarm goes.
 */
public class GvTabToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;
	final CheckBoxPreference gvPref;

	public GvTabToggleListener(Prefs prefs, CheckBoxPreference gvPref) {
		this.prefs = prefs;
		this.gvPref = gvPref;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean on = (Boolean) newValue;
		Prefs.prefs.edit().putBoolean(FeatureFlag.gv.enableKey, on).commit();
		if (!on)
			FrequencyChangeListener.cancel(Prefs.appContext, AlarmAction.UpdateGV);
		else if (Prefs.getGvCredentials().getUserName().length() == 0)
			new CredentialsClickListener(prefs, "gv_name", "gv_password", "Google Voice Credentials",
					AlarmAction.UpdateGV).onPreferenceClick(gvPref);
		else
			AlarmService.scheduleIfIntervalSet(Prefs.appContext, AlarmAction.UpdateGV);
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
