package com.bellator.ActiveLock.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;
import com.bellator.ExecAssist.R;

/**
 * A tab that needs a sign-in turned on: asks for a username and password; Connect keeps them
 * (save), turns the tab on and starts its update. Off: the tab's alarm goes.
 */
abstract class ConnectTabToggleListener implements Preference.OnPreferenceChangeListener, DialogInterface.OnClickListener {
	final Prefs prefs;
	final FeatureFlag tab;
	final AlarmAction update;
	final String title;
	CheckBoxPreference preference;
	EditText nameView;
	EditText passwordView;

	ConnectTabToggleListener(Prefs prefs, FeatureFlag tab, AlarmAction update, String title) {
		this.prefs = prefs;
		this.tab = tab;
		this.update = update;
		this.title = title;
	}

	/** The username kept from the last connect. */
	abstract String savedName();

	/** Keeps the username and password that were connected. */
	abstract void save(String name, String password);

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (!(Boolean) newValue) {
			FrequencyChangeListener.cancel(Prefs.appContext, update);
			App.clearNotification(tab);
			WidgetUpdateService.requestUpdate(prefs);
			return true;
		}
		this.preference = (CheckBoxPreference) preference;
		View content = prefs.getLayoutInflater().inflate(R.layout.account_edit, null);
		content.findViewById(R.id.get_from_google).setVisibility(View.GONE);
		nameView = (EditText) content.findViewById(R.id.username);
		nameView.setText(savedName());
		passwordView = (EditText) content.findViewById(R.id.password);
		new AlertDialog.Builder(prefs).setTitle(title).setView(content)
				.setPositiveButton("Connect", this)
				.setNegativeButton("Cancel", null).create().show();
		// the tab comes on when the account is connected
		return false;
	}

	public void onClick(DialogInterface dialog, int which) {
		String name = nameView.getText().toString().trim();
		if (name.length() == 0)
			return;
		save(name, passwordView.getText().toString());
		preference.setChecked(true);
		prefs.startService(new Intent(prefs, AlarmService.class).setAction(update.toString()));
		AlarmService.scheduleIfIntervalSet(Prefs.appContext, update);
	}
}
