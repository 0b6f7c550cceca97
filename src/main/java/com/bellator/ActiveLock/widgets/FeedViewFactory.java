/*
 * Feed rows for a scrolling widget list: ListViewFactory's row building is kept, but rows are read
 * from the feature named by the feed type and each column's text goes through FeedAdapter.format.
 */
package com.bellator.ActiveLock.widgets;

import android.content.Context;
import android.database.Cursor;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.adapter.FeedAdapter;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ExecAssist.R;

/** RSS, Twitter or Facebook rows of a scrolling widget; a tap opens the item. */
class FeedViewFactory extends ListViewFactory {
	final FeedType feedType;

	FeedViewFactory(Context context, FeatureFlag tab, int widgetId, int listViewId, FeedType feedType) {
		super(context, tab, widgetId, listViewId, R.layout.widget_feed_row,
				HoneycombScrolling.FeedService.columns, HoneycombScrolling.FeedService.viewIds, "_id");
		this.feedType = feedType;
	}

	@Override
	Cursor query() {
		// The cursor comes from feedType.feature, which can differ from the tab whose content URI
		// the base class observes.
		return feedType.feature.content().cursor();
	}

	@Override
	CharSequence text(int viewId, String value) {
		return FeedAdapter.format(viewId, value);
	}
}
