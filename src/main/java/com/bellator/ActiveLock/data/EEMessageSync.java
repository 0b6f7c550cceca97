package com.bellator.ActiveLock.data;

import android.content.Context;

/** Enhanced Email's accounts and unread mail; its message provider is K-9's (see AccountCounter). */
public class EEMessageSync {
	public static final String authority = "com.qs.enhancedemail.messageprovider";

	public static int addAccounts(Context context, AccountSet accountSet, int colorIndex) {
		return AccountCounter.addAccounts(context, accountSet, colorIndex, authority, MailSource.ee);
	}

	public static void sync(Context context) {
		AccountCounter.sync(context, authority, MailSource.ee);
	}
}
