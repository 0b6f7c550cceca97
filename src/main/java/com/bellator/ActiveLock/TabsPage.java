package com.bellator.ActiveLock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import java.util.HashMap;
import java.util.Map;

/**
 * First step: one check box per tab; the choice turns the tabs, and the steps that set them up,
 * on or off.
 */
public class TabsPage extends WizardPage {
	HashMap<FeatureFlag, CheckBox> boxes = new HashMap<FeatureFlag, CheckBox>();

	public TabsPage(Activity context, GettingStarted wizard) {
		super(wizard);
		for (FeatureFlag tab : FeatureFlag.values())
			if (!tab.hidden)
				boxes.put(tab, addCheckBox(tab.label, tab.isEnabled()));
	}

	@Override
	void save(SharedPreferences.Editor editor) {
		for (Map.Entry<FeatureFlag, CheckBox> e : boxes.entrySet())
			editor.putBoolean(e.getKey().enableKey, e.getValue().isChecked());
	}
}
