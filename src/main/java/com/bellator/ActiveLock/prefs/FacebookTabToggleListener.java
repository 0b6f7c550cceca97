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
import com.bellator.ActiveLock.data.FacebookUpdateTask;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;
import com.bellator.ExecAssist.R;

/**
 * "Show Facebook tab" on: asks to connect to Facebook; Connect keeps the session in the
 * "facebook-session" preferences, turns the tab on and starts its update. Off: the tab's alarm goes.
 */
public class FacebookTabToggleListener implements Preference.OnPreferenceChangeListener, DialogInterface.OnClickListener {
	final Prefs prefs;
	CheckBoxPreference preference;
	EditText nameView;
	EditText passwordView;

	public FacebookTabToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (!(Boolean) newValue) {
			FrequencyChangeListener.cancel(Prefs.appContext, AlarmAction.UpdateFB);
			App.clearNotification(FeatureFlag.fb);
			WidgetUpdateService.requestUpdate(prefs);
			return true;
		}
		this.preference = (CheckBoxPreference) preference;
		View content = prefs.getLayoutInflater().inflate(R.layout.account_edit, null);
		content.findViewById(R.id.get_from_google).setVisibility(View.GONE);
		nameView = (EditText) content.findViewById(R.id.username);
		nameView.setText(FacebookUpdateTask.session(prefs).getString("username", ""));
		passwordView = (EditText) content.findViewById(R.id.password);
		new AlertDialog.Builder(prefs).setTitle("Connect to Facebook").setView(content)
				.setPositiveButton("Connect", this)
				.setNegativeButton("Cancel", null).create().show();
		// the tab comes on when the session is connected
		return false;
	}

	public void onClick(DialogInterface dialog, int which) {
		String name = nameView.getText().toString().trim();
		if (name.length() == 0)
			return;
		FacebookUpdateTask.session(prefs).edit().putString("username", name)
				.putString("password", passwordView.getText().toString()).commit();
		preference.setChecked(true);
		prefs.startService(new Intent(prefs, AlarmService.class).setAction(AlarmAction.UpdateFB.toString()));
		AlarmService.scheduleIfIntervalSet(Prefs.appContext, AlarmAction.UpdateFB);
	}
}
