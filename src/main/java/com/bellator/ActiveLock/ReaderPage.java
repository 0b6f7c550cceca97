package com.bellator.ActiveLock;

import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.prefs.Prefs;

/**
 * Feeds step: the Google Reader name and password the feeds update signs in with.
 */
public class ReaderPage extends CredentialsPage {

	public ReaderPage(GettingStarted wizard) {
		super(wizard, Prefs.prefs, "reader_name", "reader_password", AlarmAction.UpdateFeeds);
	}
}
