/*
 * Builds the calendar settings screen from its XML and wires three preferences. The credentials
 * entry opens a dialog that stores "username" and "password" and starts the calendar update. The
 * frequency list reschedules or cancels that update's alarm. The calendar app choice is set up.
 * The picked app comes back through onActivityResult.
 */
package com.bellator.ActiveLock.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ExecAssist.R;

/**
 * Calendar options: Google Calendar sync and its credentials, how many days and events the update
 * fetches, its frequency and the calendar app.
 */
public class CalendarPrefs extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.calendar_prefs);
		Prefs.initPrefs(this);
		findPreference("calendar_creds").setOnPreferenceClickListener(new CredentialsClickListener(this, "username",
				"password", "Google Calendar Credentials", AlarmAction.UpdateCalendar));
		findPreference("calendar_frequency").setOnPreferenceChangeListener(
				new FrequencyChangeListener(Prefs.appContext, AlarmAction.UpdateCalendar));
		AppChoice.calendar_app.setupPreference(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the choice's ordinal. A cancelled pick, or a result without a
		// component, leaves the stored app unchanged.
		if (requestCode == AppChoice.calendar_app.ordinal() && data != null && data.getComponent() != null) {
			AppChoice.calendar_app.setComponent(data.getComponent().flattenToString());
			AppChoice.calendar_app.updateSummary(this);
		}
	}
}
