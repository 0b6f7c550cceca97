package com.bellator.ActiveLock.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bellator.ActiveLock.prefs.Prefs;

/**
 * TouchDown's accounts (accounts: name). Its mail and events are read live by the email and
 * events queries, so a sync only tells the email tab and the widgets.
 */
public class AccountStore {
	public static Uri accountsUri = Uri.parse("content://" + EmailCursor.touchdownAuthority + "/accounts");

	/** TouchDown's first account's name, or null when TouchDown has none (or is absent). */
	public static Object getDefaultAccount() {
		Cursor cursor = Prefs.appContext.getContentResolver().query(accountsUri, null, null, null, null);
		if (cursor == null)
			return null;
		String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("name")) : null;
		cursor.close();
		return name;
	}

	public static void sync(Context context) {
		EmailUpdateTask.emailChanged(context);
	}
}
