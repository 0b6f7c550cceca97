/*
 * Builds an in-memory cursor in EmailRowSource's columns from another app's message provider,
 * filled once in the constructor. It takes the name, id and colour from the App.accounts account
 * of type MailSource.td, with fixed values when no such account is saved. When the query throws or
 * returns null, the cursor stays empty.
 */
package com.bellator.ActiveLock.data;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;

import java.text.DateFormat;

/**
 * TouchDown's unread mail in the email table's columns, with the TouchDown account's name and
 * colour. TouchDown's messages: columns _id, sender, subject, preview, received (ms), read.
 * message_id is "td:" and TouchDown's id.
 */
public class EmailCursor extends MatrixCursor {
	public static final String touchdownAuthority = "com.nitrodesk.droid20.nitroid.providers";
	public static final Uri messagesUri = Uri.parse("content://" + touchdownAuthority + "/messages");

	public EmailCursor(Context context) {
		super(EmailRowSource.columns);
		Account2 account = null;
		// With several such accounts, the last one iterated is used.
		for (Account2 a : App.accounts.values())
			if (a.type == MailSource.td)
				account = a;
		Cursor mail = null;
		try {
			// Only unread rows, newest first; a missing provider or permission lands in the catch.
			mail = context.getContentResolver().query(messagesUri, null, "read=0", null, "received DESC");
		} catch (Exception e) {
			DebugLog.log("EmailCursor " + e);
		}
		if (mail == null)
			return;
		long now = System.currentTimeMillis();
		for (mail.moveToFirst(); !mail.isAfterLast(); mail.moveToNext()) {
			long received = mail.getLong(mail.getColumnIndex("received"));
			long id = mail.getLong(mail.getColumnIndex("_id"));
			// Values are added in EmailRowSource.columns order; the "td:" prefix keeps these
			// message_id values apart from other sources' ids when rows are merged on
			// emailMergeKey.
			newRow().add(id).add("td:" + id).add(account == null ? 0 : account.id)
					.add(account == null ? "TouchDown" : account.username).add(account == null ? App.colors[0] : account.color)
					.add(mail.getString(mail.getColumnIndex("sender")))
					.add(mail.getString(mail.getColumnIndex("subject")))
					.add(mail.getString(mail.getColumnIndex("preview"))).add(received)
					.add(DateUtils.formatSameDayTime(received, now, DateFormat.MEDIUM, DateFormat.SHORT).toString());
		}
		mail.close();
	}
}
