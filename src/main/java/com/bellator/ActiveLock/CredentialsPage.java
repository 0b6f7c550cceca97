package com.bellator.ActiveLock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * A step that connects a service: keeps the name and password where its update reads them and
 * starts the update, as Settings does. An empty name connects nothing.
 */
abstract class CredentialsPage extends WizardPage {
	final SharedPreferences store;
	final String nameKey;
	final String passwordKey;
	final AlarmAction update;

	CredentialsPage(GettingStarted wizard, SharedPreferences store, String nameKey, String passwordKey,
			AlarmAction update) {
		super(wizard);
		this.store = store;
		this.nameKey = nameKey;
		this.passwordKey = passwordKey;
		this.update = update;
		((TextView) wizard.findViewById(R.id.username)).setText(store.getString(nameKey, ""));
		((TextView) wizard.findViewById(R.id.password)).setText(store.getString(passwordKey, ""));
	}

	@Override
	void save(SharedPreferences.Editor editor) {
		String name = text(R.id.username);
		if (name.length() == 0)
			return;
		store.edit().putString(nameKey, name)
				.putString(passwordKey, ((TextView) activity.findViewById(R.id.password)).getText().toString()).commit();
		activity.startService(new Intent(activity, AlarmService.class).setAction(update.toString()));
		AlarmService.scheduleIfIntervalSet(Prefs.appContext, update);
	}
}
