/*
 * Checks that a stale feeds tab starts its update only once: with lastUpdate zeroed, the first
 * updateIfNeeded starts the UpdateFeeds service, and a second call made right after starts none.
 */
package com.bellator.ActiveLock;

import android.app.Application;

import com.bellator.ActiveLock.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabContentTest {

	@Test
	public void staleTabsStartTheirUpdateOnce() {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.prefs.edit().putBoolean("show_feed_tab", true).putString("feed_frequency", "30").commit();
		FeatureFlag.feeds.content().lastUpdate = 0;
		FeatureFlag.feeds.updateIfNeeded();
		assertEquals("UpdateFeeds", shadowOf(app).getNextStartedService().getAction());
		FeatureFlag.feeds.updateIfNeeded();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
