/*
 * Robolectric tests for the Reorder activity. Tapping a row lifts that tab onto a clipboard label,
 * and tapping another row drops it there. Pausing the activity saves the order, and a tab still
 * held when the activity pauses goes back to its place. visibleTabs ends with a null filler row,
 * so a tab can be dropped after the last one. saved() reads back what was stored, so the tests
 * compare against the saved order rather than the screen.
 */
package com.bellator.ActiveLock.prefs;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.adapter.TabAdapter;
import com.bellator.ActiveLock.widgets.UpdateWidgets;
import com.bellator.ExecAssist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReorderTest {
	ActivityController<Reorder> controller;
	Reorder reorder;

	@Before
	public void setUp() {
		// The host has no telephony: the app's start turned the dialer tab off.
		Prefs.prefs.edit().remove("show_dialer_tab").commit();
	}

	/**
	 * Builds and resumes a new Reorder activity each time, keeping the controller so tests can
	 * pause and resume it.
	 */
	void open() {
		controller = Robolectric.buildActivity(Reorder.class).setup();
		reorder = controller.get();
	}

	/**
	 * Clicks the list row at the given position, which lifts or drops a tab.
	 */
	void tap(int position) {
		shadowOf(reorder.getListView()).performItemClick(position);
	}

	/** The enabled tabs, in the saved order. */
	static List<FeatureFlag> saved(boolean useSummary) {
		List<FeatureFlag> tabs = new ArrayList<FeatureFlag>();
		// ordered(useSummary) gives the stored order for that mode. The filter keeps enabled tabs
		// that are neither hidden nor the summary owner.
		for (FeatureFlag tab : FeatureFlag.ordered(useSummary))
			if (tab.isEnabled() && !tab.hidden && tab != FeatureFlag.owner)
				tabs.add(tab);
		return tabs;
	}

	@Test
	public void liftDropAndLeaveSavesOrder() {
		open();
		// Calls, SMS, Email, Calendar and the filler row.
		assertEquals(Arrays.asList(FeatureFlag.calls, FeatureFlag.sms, FeatureFlag.email, FeatureFlag.events, null),
				reorder.visibleTabs);
		// Tapping row 0 lifts Calls, and its name shows on the clipboard.
		tap(0);
		assertEquals("Calls", ((TextView) reorder.findViewById(R.id.clipboard)).getText().toString());
		// Dropped on the filler row: last.
		tap(3);
		assertEquals("", ((TextView) reorder.findViewById(R.id.clipboard)).getText().toString());
		// Pausing saves the order: Calls, dropped on the filler row, ends up last.
		controller.pause();
		assertEquals(Arrays.asList(FeatureFlag.sms, FeatureFlag.email, FeatureFlag.events, FeatureFlag.calls), saved(false));
		assertEquals(UpdateWidgets.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The main screen's summary follows the new order.
		ActiveLock main = Robolectric.buildActivity(ActiveLock.class).setup().get();
		// Only TabAdapter rows in the main list stand for tabs, and the order of those rows must
		// match the saved order.
		ListAdapter rows = ((ListView) main.findViewById(R.id.main_list)).getAdapter();
		List<FeatureFlag> shown = new ArrayList<FeatureFlag>();
		for (int i = 0; i < rows.getCount(); ++i)
			if (rows.getItem(i) instanceof TabAdapter)
				shown.add(((TabAdapter) rows.getItem(i)).tab);
		assertEquals(saved(false), shown);
	}

	@Test
	public void heldTabGoesBackWhenLeaving() {
		open();
		// SMS is lifted but never dropped, so pausing leaves the default order unchanged.
		tap(1);
		controller.pause();
		assertEquals(Arrays.asList(FeatureFlag.calls, FeatureFlag.sms, FeatureFlag.email, FeatureFlag.events), saved(false));
	}

	@Test
	public void restorePutsDefaultOrderBack() {
		// A custom order with Events first, which the restore button must replace with the
		// default.
		FeatureFlag.saveTabs(new FeatureFlag[] { FeatureFlag.events, FeatureFlag.email }, false);
		open();
		assertEquals(FeatureFlag.events, reorder.visibleTabs.get(0));
		reorder.findViewById(R.id.restore).performClick();
		assertEquals(Arrays.asList(FeatureFlag.calls, FeatureFlag.sms, FeatureFlag.email, FeatureFlag.events, null),
				reorder.visibleTabs);
	}

	@Test
	public void summaryToggleShowsEachOrder() {
		ToggleButton toggle;
		open();
		toggle = (ToggleButton) reorder.findViewById(R.id.use_summary);
		// Summary tab off: the toggle is off and cannot be turned on.
		assertFalse(toggle.isChecked());
		// While the summary tab is off, the toggle is unchecked and disabled.
		assertFalse(toggle.isEnabled());
		controller.pause();

		Prefs.prefs.edit().putBoolean("show_summary", true).putBoolean(FeatureFlag.summaryKey(FeatureFlag.calls), false)
				.commit();
		// Resuming re-reads the preferences, so the toggle and the list reflect the new summary
		// settings.
		controller.resume();
		// With the summary: the summary tab, and Calls which is not in it.
		assertTrue(toggle.isChecked());
		assertEquals(Arrays.asList(FeatureFlag.owner, FeatureFlag.calls, null), reorder.visibleTabs);
		tap(1);
		// Calls is dropped on the owner row at position 0, which puts it first in the summary
		// order, as ordered(true)[0] confirms.
		tap(0);
		// Turning the toggle off shows the order without the summary, which these moves left at
		// its default.
		toggle.setChecked(false);
		assertEquals(Arrays.asList(FeatureFlag.calls, FeatureFlag.sms, FeatureFlag.email, FeatureFlag.events, null),
				reorder.visibleTabs);
		assertEquals(FeatureFlag.calls, FeatureFlag.ordered(true)[0]);
	}
}
