package com.bellator.ActiveLock;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * "If found" step: the number the main screen asks a finder to call.
 */
public class IfFoundPage extends WizardPage {

	public IfFoundPage(GettingStarted wizard) {
		super(wizard);
		((TextView) wizard.findViewById(R.id.if_found)).setText(Prefs.prefs.getString("if_found", ""));
	}

	@Override
	void save(SharedPreferences.Editor editor) {
		editor.putString("if_found", text(R.id.if_found));
	}
}
