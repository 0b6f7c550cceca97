package com.bellator.ActiveLock.data;

import android.database.Cursor;

/**
 * How an SMS row is answered: by the phone's SMS (local) or as a Google Voice text.
 */
public enum SendMode {
	local, gvText;

	/** The row's send_mode column; rows without one are local SMS. */
	public static SendMode fromCursor(Cursor cursor) {
		int col = cursor.getColumnIndex("send_mode");
		String mode = col < 0 ? null : cursor.getString(col);
		return mode == null ? local : valueOf(mode);
	}
}
