package com.bellator.ActiveLock.data;

import android.content.Context;

/** Enhanced Email's accounts and unread mail; its message provider is K-9's (see K9MessageSync). */
public class EEMessageSync {
	public static final String authority = "com.qs.enhancedemail.messageprovider";

	public static int addAccounts(Context context, AccountSet accountSet, int colorIndex) {
		return K9MessageSync.addAccounts(context, accountSet, colorIndex, authority, MailSource.ee);
	}

	public static void sync(Context context) {
		K9MessageSync.sync(context, authority, MailSource.ee);
	}
}
