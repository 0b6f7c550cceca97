package com.bellator.ActiveLock.prefs;

import android.preference.Preference;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Email tab on: its updates start; off: its alarm and notification go. The widgets follow.
 */
public class EmailTabToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public EmailTabToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean on = (Boolean) newValue;
		// Stored now: the mail syncs started below check that the tab is enabled.
		Prefs.prefs.edit().putBoolean(FeatureFlag.email.enableKey, on).commit();
		if (on) {
			AlarmService.scheduleEmailUpdate(Prefs.appContext);
			AlarmService.startMessageServices(Prefs.appContext);
		} else {
			FrequencyChangeListener.cancel(Prefs.appContext, AlarmAction.UpdateEmail);
			App.clearNotification(FeatureFlag.email);
		}
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
