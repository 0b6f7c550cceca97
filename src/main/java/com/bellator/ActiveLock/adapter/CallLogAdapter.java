package com.bellator.ActiveLock.adapter;

import android.database.Cursor;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.DBProvider;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * The missed calls, with the number formatted and the caller's name (DBProvider's calls rows).
 */
public class CallLogAdapter extends TabAdapter {
	/** Call log columns: 0 the row id, 1 the number, 2 the caller's name. */
	public static final String[] columns = { "_id", "number", "name" };
	public static final int[] viewIds = { R.id.hidden_view, R.id.number, R.id.name };

	public CallLogAdapter() {
		super(FeatureFlag.calls, R.layout.call_row, columns, viewIds);
	}

	@Override
	Cursor query() {
		return Prefs.appContext.getContentResolver().query(DBProvider.callsUri, null, null, null, null);
	}

	/** The name the call log has for the caller, or "Unknown" for a number not in the contacts. */
	public static String displayName(String name) {
		return name == null || name.length() == 0 ? "Unknown" : name;
	}
}
