package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Reads the POP/IMAP add-on's unread mail (its provider's messages: account, messageId, sender,
 * subject, summary, date) into the email table for the saved POP/IMAP accounts. The add-on's
 * accounts are at accountsUri (account, accountId); one account is accountUriPrefix + its id.
 */
public class ProviderEmailTask implements Runnable {
	public static final String authority = "com.bellator.mailprovider";
	public static Uri accountsUri = Uri.parse("content://" + authority + "/accounts");
	public static String accountUriPrefix = "content://" + authority + "/accounts/";
	public static Uri messagesUri = Uri.parse("content://" + authority + "/messages");

	final Context context;

	public ProviderEmailTask(Context context) {
		this.context = context;
	}

	public void run() {
		for (Account2 a : EmailUpdateTask.accountsOf(MailSource.mail_provider)) {
			Cursor cursor = context.getContentResolver().query(messagesUri, null, "account = ?",
					new String[] { a.username }, "date DESC");
			if (cursor == null)
				continue;
			ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("message_id", cursor.getString(cursor.getColumnIndex("messageId")));
				values.put("name", cursor.getString(cursor.getColumnIndex("sender")));
				values.put("title", cursor.getString(cursor.getColumnIndex("subject")));
				values.put("summary", cursor.getString(cursor.getColumnIndex("summary")));
				values.put("date", cursor.getLong(cursor.getColumnIndex("date")));
				messages.add(values);
			}
			cursor.close();
			EmailUpdateTask.saveMessages(a, messages);
		}
		EmailUpdateTask.emailChanged(context);
	}
}
