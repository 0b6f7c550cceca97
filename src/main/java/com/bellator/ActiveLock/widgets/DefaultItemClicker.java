package com.bellator.ActiveLock.widgets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Opens a tapped popup row through WidgetPopup.handleItemClick and closes the popup when that
 * says so.
 */
class DefaultItemClicker implements AdapterView.OnItemClickListener {
	final WidgetPopup popup;

	DefaultItemClicker(WidgetPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (popup.handleItemClick(popup, (ListView) parent, view, position, id))
			popup.finish();
	}
}
