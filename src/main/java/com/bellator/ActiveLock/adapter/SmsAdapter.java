package com.bellator.ActiveLock.adapter;

import android.database.Cursor;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.SendMode;
import com.bellator.ExecAssist.R;

/**
 * Unread text messages (phone SMS and Google Voice texts): sender, message and date.
 */
public class SmsAdapter extends TabAdapter {
	public static final String sortOrder = "date DESC";
	public static final String[] columns = { "_id", "name", "body", "formattedDate" };
	public static final int[] viewIds = { R.id.hidden_view, R.id.name, R.id.summary, R.id.issued };

	public SmsAdapter() {
		super(FeatureFlag.sms, R.layout.widget_sms_row, columns, viewIds);
	}

	/** Marks the message in the given row read, which takes it off the list. */
	public void markRead(int position) {
		Cursor c = getCursor();
		if (c == null || !c.moveToPosition(position))
			return;
		App.getSmsSource().dismiss(SendMode.fromCursor(c), c.getLong(c.getColumnIndex("_id")),
				c.getString(c.getColumnIndex("extra_id")));
		refresh();
	}
}
