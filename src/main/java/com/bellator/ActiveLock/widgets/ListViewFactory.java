/*
 * Feeds a widget's collection view from a cursor over one tab's data. The framework calls onCreate
 * once, then onDataSetChanged to open a cursor before getCount and getViewAt read it. A content
 * observer on the tab's URI asks the widget manager to reload the list, which leads back to
 * onDataSetChanged. onDestroy closes the last cursor and removes the observer.
 */
package com.bellator.ActiveLock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/**
 * Rows of one tab for a scrolling widget list (SDK 11 and up): each row shows the tab's columns in
 * its views and hands the value of clickColumn to ScrollableWidget when tapped. The list reloads
 * when the tab's data changes.
 */
abstract class ListViewFactory implements RemoteViewsService.RemoteViewsFactory {
	final Context context;
	final FeatureFlag tab;
	final int widgetId;
	final int listViewId;
	final int rowLayout;
	final String[] columns;
	final int[] viewIds;
	final String clickColumn;
	Cursor cursor;
	ContentObserver observer;

	ListViewFactory(Context context, FeatureFlag tab, int widgetId, int listViewId, int rowLayout, String[] columns, int[] viewIds, String clickColumn) {
		this.context = context;
		this.tab = tab;
		this.widgetId = widgetId;
		this.listViewId = listViewId;
		this.rowLayout = rowLayout;
		this.columns = columns;
		this.viewIds = viewIds;
		this.clickColumn = clickColumn;
	}

	Cursor query() {
		return tab.content().cursor();
	}

	@Override
	public void onCreate() {
		// A tab with no content URI gets no observer, so its list reloads only when something else
		// notifies the widget manager; onDestroy then has no observer to remove.
		if (tab.contentUri == null)
			return;
		// The main-looper handler delivers change callbacks on the main thread, whichever thread
		// created the factory.
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, listViewId);
			}
		};
		context.getContentResolver().registerContentObserver(tab.contentUri, true, observer);
	}

	@Override
	public void onDataSetChanged() {
		// The old cursor is closed before the new query replaces it, so each reload leaves only
		// one cursor open.
		if (cursor != null)
			cursor.close();
		cursor = query();
	}

	@Override
	public void onDestroy() {
		if (cursor != null)
			cursor.close();
		if (observer != null)
			context.getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	/** A column's text as the row shows it. */
	CharSequence text(int viewId, String value) {
		return value;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews row = new RemoteViews(context.getPackageName(), rowLayout);
		// Before the first reload, or for a position past the end, the bare row layout is
		// returned.
		if (cursor == null || !cursor.moveToPosition(position))
			return row;
		for (int i = 0; i < columns.length; i++) {
			int col = cursor.getColumnIndex(columns[i]);
			// A column missing from the cursor leaves that view's layout text, though its colour
			// and size are still set.
			if (col >= 0)
				row.setTextViewText(viewIds[i], text(viewIds[i], cursor.getString(col)));
			row.setTextColor(viewIds[i], App.textColor);
			row.setFloat(viewIds[i], "setTextSize", HoneycombScrolling.textSize);
		}
		// The colour bar is set only when the cursor has a "color" column.
		int color = cursor.getColumnIndex("color");
		if (color >= 0)
			row.setInt(R.id.color_bar, "setBackgroundColor", cursor.getInt(color));
		// A missing click column sends an empty string as the tapped value.
		int click = cursor.getColumnIndex(clickColumn);
		row.setOnClickFillInIntent(R.id.row, new Intent().putExtra(ScrollableWidget.onClickExtra,
				click >= 0 ? cursor.getString(click) : ""));
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Null lets the widget host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are row positions, which shift when rows are added or removed, so they are not
		// stable.
		return false;
	}
}
