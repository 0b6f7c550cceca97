package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The Gmail app's database on the phone: its accounts (accounts: name) and unread conversations
 * (conversations: account, conversationId, fromAddress, subject, snippet, date, unread).
 */
public class PhoneDbSync {
	public static final String authority = "gmail-ls";

	/** The account's name when the Gmail database has it, else null. */
	public static Object findAccount(Context context, String username) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/accounts"), null,
				"name = ?", new String[] { username }, null);
		if (cursor == null)
			return null;
		String name = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("name")) : null;
		cursor.close();
		return name;
	}

	/** Copies the unread conversations of the saved Gmail accounts into the email table. */
	public static void sync(Context context) {
		for (Account2 a : EmailUpdateTask.accountsOf(MailSource.gmail)) {
			Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + authority + "/conversations"),
					null, "account = ? AND unread = 1", new String[] { a.username }, "date DESC");
			if (cursor == null)
				continue;
			ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("message_id", cursor.getString(cursor.getColumnIndex("conversationId")));
				values.put("name", cursor.getString(cursor.getColumnIndex("fromAddress")));
				values.put("title", cursor.getString(cursor.getColumnIndex("subject")));
				values.put("summary", cursor.getString(cursor.getColumnIndex("snippet")));
				values.put("date", cursor.getLong(cursor.getColumnIndex("date")));
				messages.add(values);
			}
			cursor.close();
			EmailUpdateTask.saveMessages(a, messages);
		}
		EmailUpdateTask.emailChanged(context);
	}
}
