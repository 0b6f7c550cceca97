/*
 * Connect-on-toggle for the Facebook tab. The name is prefilled from, and Connect stores name and
 * password into, the preferences returned by FacebookUpdateTask.session, under "username" and
 * "password". The base class then checks the tab and starts UpdateFB.
 */
package com.bellator.ActiveLock.prefs;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.FacebookUpdateTask;

/**
 * "Show Facebook tab": Connect keeps the session in the "facebook-session" preferences.
 */
public class FacebookTabToggleListener extends ConnectTabToggleListener {
	public FacebookTabToggleListener(Prefs prefs) {
		super(prefs, FeatureFlag.fb, AlarmAction.UpdateFB, "Connect to Facebook");
	}

	String savedName() {
		return FacebookUpdateTask.session(prefs).getString("username", "");
	}

	void save(String name, String password) {
		FacebookUpdateTask.session(prefs).edit().putString("username", name).putString("password", password).commit();
	}
}
