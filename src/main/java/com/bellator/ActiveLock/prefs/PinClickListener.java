package com.bellator.ActiveLock.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the unlock PIN and keeps it under "pin", where the PIN unlock dialog checks it.
 */
public class PinClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	final Prefs prefs;
	EditText pinView;

	public PinClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceClick(Preference preference) {
		pinView = new EditText(prefs);
		pinView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		new AlertDialog.Builder(prefs).setTitle("Enter new PIN").setView(pinView)
				.setPositiveButton("OK", this)
				.setNegativeButton("Cancel", null).create().show();
		return true;
	}

	public void onClick(DialogInterface dialog, int which) {
		String pin = pinView.getText().toString().trim();
		// An empty entry keeps the PIN there was.
		if (pin.length() > 0)
			Prefs.prefs.edit().putString("pin", pin).commit();
	}
}
