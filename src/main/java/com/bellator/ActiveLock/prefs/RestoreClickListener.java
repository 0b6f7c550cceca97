package com.bellator.ActiveLock.prefs;

import android.view.View;

import com.bellator.ActiveLock.FeatureFlag;

/**
 * Restore in the tab order editor: puts the default tab order back.
 */
public class RestoreClickListener implements View.OnClickListener {
	final Reorder reorder;

	public RestoreClickListener(Reorder reorder) {
		this.reorder = reorder;
	}

	public void onClick(View v) {
		reorder.heldTab = null;
		reorder.clipboardView.setText("");
		reorder.clipboardView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		FeatureFlag.saveTabs(FeatureFlag.values(), reorder.summaryToggle.isChecked());
		reorder.loadTabs();
	}
}
