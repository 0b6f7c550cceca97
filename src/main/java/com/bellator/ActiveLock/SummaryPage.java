package com.bellator.ActiveLock;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Summary step: which of the enabled tabs the summary tab shows. With none chosen the summary
 * tab is turned off, as in Settings.
 */
public class SummaryPage extends WizardPage {
	HashMap<FeatureFlag, CheckBox> boxes = new HashMap<FeatureFlag, CheckBox>();

	public SummaryPage(GettingStarted wizard) {
		super(wizard);
		for (FeatureFlag tab : FeatureFlag.summaryTabs)
			if (tab.isEnabled())
				boxes.put(tab, addCheckBox(tab.name, tab.isInSummary()));
	}

	@Override
	void save(SharedPreferences.Editor editor) {
		boolean any = false;
		for (Map.Entry<FeatureFlag, CheckBox> e : boxes.entrySet()) {
			editor.putBoolean(FeatureFlag.summaryKey(e.getKey()), e.getValue().isChecked());
			any |= e.getValue().isChecked();
		}
		if (!any) {
			editor.putBoolean(FeatureFlag.owner.enableKey, false);
			Toast.makeText(activity, "Summary tab requres at least 1 enabled tabs of: Dialer, Tasks, Calendar, SMS, or EMail",
					Toast.LENGTH_LONG).show();
		}
	}
}
