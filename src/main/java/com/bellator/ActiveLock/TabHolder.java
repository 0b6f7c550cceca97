package com.bellator.ActiveLock;

import android.widget.ListView;

import com.bellator.ActiveLock.adapter.TabAdapter;

/**
 * A tab's list page on the main screen: the list view and the adapter it shows.
 */
class TabHolder {
	final ListView list;
	final TabAdapter adapter;

	TabHolder(ListView list, TabAdapter adapter) {
		this.list = list;
		this.adapter = adapter;
	}
}
