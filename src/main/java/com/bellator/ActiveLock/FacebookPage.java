package com.bellator.ActiveLock;

import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.FacebookUpdateTask;

/**
 * Facebook step: connects to Facebook; the session is kept in the "facebook-session" preferences.
 */
public class FacebookPage extends CredentialsPage {

	public FacebookPage(GettingStarted wizard) {
		super(wizard, FacebookUpdateTask.session(wizard), "username", "password", AlarmAction.UpdateFB);
	}
}
