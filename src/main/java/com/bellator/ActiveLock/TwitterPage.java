package com.bellator.ActiveLock;

import android.content.SharedPreferences;

import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.Credentials;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * Twitter step: connects the Twitter account; it replaces an account of the old sign-in.
 */
public class TwitterPage extends CredentialsPage {

	public TwitterPage(GettingStarted wizard) {
		super(wizard, Prefs.prefs, Credentials.nameKey, Credentials.passwordKey, AlarmAction.UpdateTweets);
	}

	@Override
	void save(SharedPreferences.Editor editor) {
		super.save(editor);
		if (text(R.id.username).length() > 0)
			editor.remove("twitter_username");
	}
}
