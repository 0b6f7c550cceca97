package com.bellator.ActiveLock.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/**
 * Unread mail: sender, subject, a preview, the date and the account, with the account's colour.
 */
public class EmailAdapter extends TabAdapter {
	public static final String selection = "unread=1";
	public static final String sortOrder = "date DESC";
	public static final int summaryMaxLines = 2;

	public EmailAdapter() {
		super(FeatureFlag.email, R.layout.widget_email_row,
				new String[] { "name", "title", "summary", "formattedDate", "account_name" },
				new int[] { R.id.name, R.id.title, R.id.summary, R.id.issued, R.id.account });
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		((TextView) view.findViewById(R.id.summary)).setMaxLines(summaryMaxLines);
		bindColor(view, cursor);
	}

	/**
	 * Opens a message: a message id that is a link (web mail) opens in the browser, any other
	 * opens the email app.
	 */
	public static Intent viewMessageIntent(String messageId) {
		if (messageId != null && (messageId.startsWith("http://") || messageId.startsWith("https://")))
			return new Intent(Intent.ACTION_VIEW, Uri.parse(messageId));
		return FeatureFlag.email.getLaunchIntent();
	}
}
