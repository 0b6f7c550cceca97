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
import com.bellator.ActiveLock.data.Credentials;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;
import com.bellator.ExecAssist.R;

/**
 * "Show Twitter tab" on: asks to connect a Twitter account; Connect keeps it (replacing an account
 * of the old sign-in), turns the tab on and starts its update. Off: the tab's alarm goes.
 */
public class TwitterTabToggleListener implements Preference.OnPreferenceChangeListener, DialogInterface.OnClickListener {
	final Prefs prefs;
	CheckBoxPreference preference;
	EditText nameView;
	EditText passwordView;

	public TwitterTabToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (!(Boolean) newValue) {
			FrequencyChangeListener.cancel(Prefs.appContext, AlarmAction.UpdateTweets);
			App.clearNotification(FeatureFlag.tweets);
			WidgetUpdateService.requestUpdate(prefs);
			return true;
		}
		this.preference = (CheckBoxPreference) preference;
		View content = prefs.getLayoutInflater().inflate(R.layout.account_edit, null);
		content.findViewById(R.id.get_from_google).setVisibility(View.GONE);
		nameView = (EditText) content.findViewById(R.id.username);
		nameView.setText(Prefs.prefs.getString(Credentials.nameKey, ""));
		passwordView = (EditText) content.findViewById(R.id.password);
		new AlertDialog.Builder(prefs).setTitle("Connect to Twitter").setView(content)
				.setPositiveButton("Connect", this)
				.setNegativeButton("Cancel", null).create().show();
		// the tab comes on when the account is connected
		return false;
	}

	public void onClick(DialogInterface dialog, int which) {
		String name = nameView.getText().toString().trim();
		if (name.length() == 0)
			return;
		Prefs.prefs.edit().putString(Credentials.nameKey, name)
				.putString(Credentials.passwordKey, passwordView.getText().toString())
				.remove("twitter_username").commit();
		preference.setChecked(true);
		prefs.startService(new Intent(prefs, AlarmService.class).setAction(AlarmAction.UpdateTweets.toString()));
		AlarmService.scheduleIfIntervalSet(Prefs.appContext, AlarmAction.UpdateTweets);
	}
}
