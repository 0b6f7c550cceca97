package com.bellator.ActiveLock;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * Lock screen step: run when locked, landing pad, or neither; at most one of the two is on.
 */
public class ModePage extends WizardPage {
	RadioGroup mode;

	public ModePage(GettingStarted wizard) {
		super(wizard);
		mode = (RadioGroup) wizard.findViewById(R.id.mode);
		mode.check(Prefs.isRunWhenLocked(wizard) ? R.id.run_when_locked
				: Prefs.isLandingPadOn(wizard) ? R.id.landing_pad : R.id.neither);
	}

	@Override
	void save(SharedPreferences.Editor editor) {
		editor.putBoolean("run_when_locked", mode.getCheckedRadioButtonId() == R.id.run_when_locked);
		editor.putBoolean("landing_pad", mode.getCheckedRadioButtonId() == R.id.landing_pad);
	}
}
