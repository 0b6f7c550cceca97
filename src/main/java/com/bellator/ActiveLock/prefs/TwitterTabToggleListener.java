package com.bellator.ActiveLock.prefs;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.Credentials;

/**
 * "Show Twitter tab": Connect keeps the Twitter account, replacing an account of the old sign-in.
 */
public class TwitterTabToggleListener extends ConnectTabToggleListener {
	public TwitterTabToggleListener(Prefs prefs) {
		super(prefs, FeatureFlag.tweets, AlarmAction.UpdateTweets, "Connect to Twitter");
	}

	String savedName() {
		return Prefs.prefs.getString(Credentials.nameKey, "");
	}

	void save(String name, String password) {
		Prefs.prefs.edit().putString(Credentials.nameKey, name).putString(Credentials.passwordKey, password)
				.remove("twitter_username").commit();
	}
}
