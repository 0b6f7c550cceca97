package com.bellator.ActiveLock.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Summary tab on: checked here, then the tab choice dialog opens, which turns it back off when no
 * tab can be in the summary.
 */
public class SummaryToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;
	final CheckBoxPreference summaryPref;

	public SummaryToggleListener(Prefs prefs, CheckBoxPreference summaryPref) {
		this.prefs = prefs;
		this.summaryPref = summaryPref;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WidgetUpdateService.requestUpdate(prefs);
		if (!(Boolean) newValue)
			return true;
		// Checked before the dialog so that its own setChecked(false) is the last word; false is
		// returned so the checkbox is not set again afterwards.
		summaryPref.setChecked(true);
		prefs.showSummaryTabDialog(summaryPref);
		return false;
	}
}
