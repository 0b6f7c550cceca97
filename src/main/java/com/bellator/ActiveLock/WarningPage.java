package com.bellator.ActiveLock;

import android.content.SharedPreferences;

/**
 * A page to read: Next acknowledges it (the warning and the tips).
 */
public class WarningPage extends WizardPage {

	public WarningPage(GettingStarted wizard) {
		super(wizard);
	}

	@Override
	void save(SharedPreferences.Editor editor) {
	}
}
