package com.bellator.ActiveLock.widgets;

import android.content.Intent;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.Launcher;

/**
 * Opens a feed, tweet or Facebook item picked in the popup (or its summary's link) as the tab's
 * launch, then closes the popup.
 */
class FeedItemClicker implements Launcher {
	final WidgetPopup popup;

	FeedItemClicker(WidgetPopup popup) {
		this.popup = popup;
	}

	@Override
	public void launch(Intent intent) {
		App.launch(popup.tab, intent);
		popup.finish();
	}
}
