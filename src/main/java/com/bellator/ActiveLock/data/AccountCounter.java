package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bellator.ActiveLock.DebugLog;

import java.util.ArrayList;

/**
 * K-9 Mail's accounts and unread inbox messages, read through its message provider
 * (accounts: accountName; inbox_messages: account, sender, subject, preview, date, uri, unread).
 * EEMessageSync reads Enhanced Email, which has the same provider, with these methods.
 */
public class AccountCounter {
	public static final String authority = "com.fsck.k9.messageprovider";

	/** Adds K-9's accounts that are not in the set yet; returns the next colour index. */
	public static int addAccounts(Context context, AccountSet accountSet, int colorIndex) {
		return addAccounts(context, accountSet, colorIndex, authority, MailSource.k9);
	}

	public static void sync(Context context) {
		sync(context, authority, MailSource.k9);
	}

	static int addAccounts(Context context, AccountSet accountSet, int colorIndex, String authority, MailSource type) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/accounts"), null, null,
				null, null);
		if (cursor == null)
			return colorIndex;
		int colName = cursor.getColumnIndex("accountName");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			Account2 a = new Account2(0, type, Accounts.colorFor(colorIndex), cursor.getString(colName), "", false);
			if (accountSet.contains(a))
				continue;
			DebugLog.log(type + " account " + a.username);
			accountSet.add(a);
			colorIndex++;
		}
		cursor.close();
		return colorIndex;
	}

	/** Copies the unread inbox messages of the saved accounts of the source into the email table. */
	static void sync(Context context, String authority, MailSource type) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/inbox_messages"),
				null, null, null, null);
		if (cursor == null)
			return;
		ArrayList<Account2> accounts = EmailUpdateTask.accountsOf(type);
		ArrayList<ArrayList<ContentValues>> messages = new ArrayList<ArrayList<ContentValues>>();
		for (int i = 0; i < accounts.size(); ++i)
			messages.add(new ArrayList<ContentValues>());
		int colAccount = cursor.getColumnIndex("account");
		int colUnread = cursor.getColumnIndex("unread");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String unread = colUnread < 0 ? "true" : cursor.getString(colUnread);
			if (!"true".equalsIgnoreCase(unread) && !"1".equals(unread))
				continue;
			String account = cursor.getString(colAccount);
			for (int i = 0; i < accounts.size(); ++i)
				if (accounts.get(i).username.equalsIgnoreCase(account)) {
					ContentValues values = new ContentValues();
					values.put("message_id", cursor.getString(cursor.getColumnIndex("uri")));
					values.put("name", cursor.getString(cursor.getColumnIndex("sender")));
					values.put("title", cursor.getString(cursor.getColumnIndex("subject")));
					values.put("summary", cursor.getString(cursor.getColumnIndex("preview")));
					values.put("date", cursor.getLong(cursor.getColumnIndex("date")));
					messages.get(i).add(values);
				}
		}
		cursor.close();
		for (int i = 0; i < accounts.size(); ++i)
			EmailUpdateTask.saveMessages(accounts.get(i), messages.get(i));
		EmailUpdateTask.emailChanged(context);
	}
}
