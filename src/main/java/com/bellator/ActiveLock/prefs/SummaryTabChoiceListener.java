package com.bellator.ActiveLock.prefs;

import android.content.DialogInterface;

/**
 * Records each tick of the summary tab dialog in checks.
 */
public class SummaryTabChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final boolean[] checks;

	public SummaryTabChoiceListener(Prefs prefs, boolean[] checks) {
		this.checks = checks;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		checks[which] = isChecked;
	}
}
