package com.bellator.ActiveLock.prefs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Done in the summary tab dialog: stores which of the count tabs are in the summary. With none
 * ticked the summary tab goes off.
 */
public class SummaryDoneListener implements DialogInterface.OnClickListener {
	final Prefs prefs;
	final int count;
	final boolean[] checks;
	final FeatureFlag[] tabs;
	final CheckBoxPreference summaryPref;

	public SummaryDoneListener(Prefs prefs, int count, boolean[] checks, String[] names, FeatureFlag[] tabs,
			CheckBoxPreference summaryPref) {
		this.prefs = prefs;
		this.count = count;
		this.checks = checks;
		this.tabs = tabs;
		this.summaryPref = summaryPref;
	}

	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = Prefs.prefs.edit();
		boolean any = false;
		for (int i = 0; i < count; ++i) {
			editor.putBoolean(FeatureFlag.summaryKey(tabs[i]), checks[i]);
			any |= checks[i];
		}
		editor.commit();
		if (!any)
			summaryPref.setChecked(false);
		WidgetUpdateService.requestUpdate(prefs);
	}
}
