package com.bellator.ActiveLock.prefs;

import android.widget.CompoundButton;

/**
 * The summary toggle of the tab order editor: the order being edited is saved under the old state
 * and the order kept for the new state is shown.
 */
public class SummaryCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final Reorder reorder;

	public SummaryCheckedListener(Reorder reorder) {
		this.reorder = reorder;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		reorder.saveTabs(!isChecked);
		reorder.clipboardView.setText("");
		reorder.clipboardView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		reorder.loadTabs();
	}
}
