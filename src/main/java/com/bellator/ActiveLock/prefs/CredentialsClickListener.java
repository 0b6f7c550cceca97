/*
 * Shows a dialog with a username field and a masked password field, prefilled from the shared
 * preferences under nameKey and passKey. OK writes both back, with the name trimmed, then starts
 * AlarmService with the action's name; Cancel stores nothing. nameView and passwordView carry the
 * fields from the click that builds the dialog to the button that reads them, so each click
 * replaces them.
 */
package com.bellator.ActiveLock.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;

/**
 * Asks for a service's name and password, keeps them under nameKey and passKey and starts that
 * service's update.
 */
public class CredentialsClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	final Activity activity;
	final String nameKey;
	final String passKey;
	final String title;
	final AlarmAction action;
	EditText nameView;
	EditText passwordView;

	public CredentialsClickListener(Activity activity, String nameKey, String passKey, String title, AlarmAction action) {
		this.activity = activity;
		this.nameKey = nameKey;
		this.passKey = passKey;
		this.title = title;
		this.action = action;
	}

	public boolean onPreferenceClick(Preference preference) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameView = new EditText(activity);
		nameView.setHint("Username");
		nameView.setText(Prefs.prefs.getString(nameKey, ""));
		passwordView = new EditText(activity);
		passwordView.setHint("Password");
		// Both flags are needed: the text class alone shows the characters, and the password
		// variation masks them.
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setText(Prefs.prefs.getString(passKey, ""));
		layout.addView(nameView);
		layout.addView(passwordView);
		new AlertDialog.Builder(activity).setTitle(title).setView(layout)
				.setPositiveButton("OK", this)
				.setNegativeButton("Cancel", null).create().show();
		return true;
	}

	/**
	 * commit writes synchronously, so both values are stored before the service is started. which
	 * is not checked, since only the OK button is given this listener.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Prefs.prefs.edit().putString(nameKey, nameView.getText().toString().trim())
				.putString(passKey, passwordView.getText().toString()).commit();
		activity.startService(new Intent(activity, AlarmService.class).setAction(action.toString()));
	}
}
