package com.bellator.ActiveLock.data;

import android.app.PendingIntent;
import android.content.Intent;

import com.bellator.ActiveLock.prefs.Prefs;

/**
 * Scheduled jobs; the name is the action of the AlarmReceiver broadcast that runs it.
 */
public enum AlarmAction {
	UpdateEmail, UpdateCalendar, UpdateFeeds, UpdateTweets, UpdateFB, UpdateGV, GetEMailFromProvider, Prune,
	UpdatePhoneDBMsgs, UpdateK9Msgs, UpdateEEMsgs, UpdateTDMsgs, UpdateIfNeeded;

	public PendingIntent getPendingIntent() {
		Intent intent = new Intent(Prefs.appContext, AlarmReceiver.class).setAction(toString());
		return PendingIntent.getBroadcast(Prefs.appContext, ordinal(), intent, 0);
	}
}
