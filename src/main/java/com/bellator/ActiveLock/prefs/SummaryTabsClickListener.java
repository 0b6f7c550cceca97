package com.bellator.ActiveLock.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Opens the dialog choosing the tabs shown inside the summary tab.
 */
public class SummaryTabsClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;
	final CheckBoxPreference summaryPref;

	public SummaryTabsClickListener(Prefs prefs, CheckBoxPreference summaryPref) {
		this.prefs = prefs;
		this.summaryPref = summaryPref;
	}

	public boolean onPreferenceClick(Preference preference) {
		prefs.showSummaryTabDialog(summaryPref);
		return true;
	}
}
