package com.bellator.ActiveLock.data;

import com.bellator.ActiveLock.FeatureFlag;

/**
 * Kinds of feed item in the feeds table (column feed_type), with the tab that shows each.
 */
public enum FeedType {
	rss(FeatureFlag.feeds), twitter(FeatureFlag.tweets), fb(FeatureFlag.fb);

	public final FeatureFlag feature;

	FeedType(FeatureFlag feature) {
		this.feature = feature;
	}
}
