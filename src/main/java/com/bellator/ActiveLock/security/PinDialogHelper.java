package com.bellator.ActiveLock.security;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bellator.ActiveLock.prefs.Prefs;

/**
 * The PIN entry of the PIN unlock dialog, checked against the PIN kept under "pin".
 */
public class PinDialogHelper {
	public final View view;
	final EditText pinText;

	public PinDialogHelper(Activity activity, boolean hidden) {
		pinText = new EditText(activity);
		pinText.setInputType(InputType.TYPE_CLASS_NUMBER
				| (hidden ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
		view = pinText;
	}

	public void setText(String text) {
		pinText.setText(text);
	}

	/** True when a PIN is set and the entry equals it. */
	public boolean matches() {
		String pin = Prefs.prefs.getString("pin", null);
		return pin != null && pin.equals(pinText.getText().toString().trim());
	}
}
