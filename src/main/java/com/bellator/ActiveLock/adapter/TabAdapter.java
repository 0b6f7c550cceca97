package com.bellator.ActiveLock.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * The list of one tab: binds the tab's rows (columns) to the row layout's views (viewIds) in
 * the app's text size.
 */
public abstract class TabAdapter extends SimpleCursorAdapter {
	public final FeatureFlag tab;

	TabAdapter(FeatureFlag tab, int layout, String[] columns, int[] viewIds) {
		super(Prefs.appContext, layout, null, columns, viewIds, 0);
		this.tab = tab;
		refresh();
	}

	/** The rows the list shows: the tab's own rows unless a list needs them another way. */
	Cursor query() {
		return tab.content().cursor();
	}

	/** Reads the rows again and redraws the list. */
	public void refresh() {
		changeCursor(query());
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		for (int id : mTo) {
			View v = view.findViewById(id);
			if (v instanceof TextView)
				((TextView) v).setTextSize(App.textSize);
		}
	}

	/** Sets the row's colour bar to the row's "color" column. */
	static void bindColor(View view, Cursor cursor) {
		View bar = view.findViewById(R.id.color_bar);
		int col = cursor.getColumnIndex("color");
		if (bar != null && col >= 0)
			bar.setBackgroundColor(cursor.getInt(col));
	}
}
