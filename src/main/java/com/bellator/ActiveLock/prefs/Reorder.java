/*
 * Lets the user reorder tabs by tapping one to lift it onto a clipboard view and tapping again to
 * drop it in place. visibleTabs backs the list adapter and always ends with a null filler row, so
 * a tab can be dropped after the last real one. onResume reads the summary toggle and calls
 * loadTabs to split the tabs into visible and hidden lists; onPause saves the visible order
 * followed by the hidden tabs and asks the widget to update.
 */
package com.bellator.ActiveLock.prefs;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;

public class Reorder extends ListActivity {
	
	ArrayList<FeatureFlag> visibleTabs = new ArrayList<FeatureFlag>();
	ArrayList<FeatureFlag> hiddenTabs = new ArrayList<FeatureFlag>();
	/**
	 * The tab currently lifted out of the list, or null if none; heldIndex is where it came from,
	 * so saveTabs can put it back.
	 */
	FeatureFlag heldTab;
	int heldIndex;
	ToggleButton summaryToggle;
	TextView clipboardView;
	
	ArrayAdapter tabAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reorder);
		setTitle("Tab Order");
		clipboardView = (TextView) findViewById(R.id.clipboard);
		clipboardView.setBackgroundResource(R.drawable.clipboard_bg);
		tabAdapter = new TabRowAdapter(this, this, R.layout.reorder_row, R.id.text, visibleTabs);
		setListAdapter(tabAdapter);
		findViewById(R.id.restore).setOnClickListener(new RestoreClickListener(this));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// With nothing held, a tap lifts the tapped tab, except on the last row, which is the
		// filler. For example, with 4 tabs plus the filler (size 5), positions 0 to 3 can be
		// lifted and position 4 is ignored. With a tab held, it is inserted at the tapped
		// position; tapping the filler puts it after the last real tab.
		if (heldTab == null) {
			// if blank filler row, retain it
			if (position < visibleTabs.size() - 1) {
				heldTab = visibleTabs.remove(position);
				heldIndex = position;
				clipboardView.setText(heldTab.label);
				clipboardView.setCompoundDrawablePadding(5);
				clipboardView.setCompoundDrawablesWithIntrinsicBounds(heldTab == FeatureFlag.owner ? R.drawable.summary_icon : heldTab.iconRes, 0, 0, 0);
			}
		} else {
			visibleTabs.add(position, heldTab);
			heldTab = null;
			clipboardView.setText("");
			clipboardView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		tabAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// summaryToggle is assigned in onResume, which always runs before onPause.
		saveTabs(summaryToggle.isChecked());
		WidgetUpdateService.requestUpdate(this);
	}
	
	/**
	 * The size check makes this do nothing until loadTabs has filled the lists again, because the
	 * lists are cleared once saving is done. A tab still held is put back where it came from, the
	 * filler row is dropped, and the hidden tabs are appended so that every tab is in the saved
	 * array.
	 */
	void saveTabs(boolean use_summary) {
		if (visibleTabs.size() != 0) {
			DebugLog.log("saveTabs " + use_summary);
			// clipboard wasn't returned 
			if (heldTab != null) {
				visibleTabs.add(heldIndex, heldTab);
				heldTab = null;
			}
			// remove empty row
			visibleTabs.remove(visibleTabs.size() - 1);
			visibleTabs.addAll(hiddenTabs);
			
			FeatureFlag.saveTabs(visibleTabs.toArray(new FeatureFlag[visibleTabs.size()]), use_summary);
			visibleTabs.clear();
			hiddenTabs.clear();
		}
	}
	
	void loadTabs() {
		visibleTabs.clear();
		hiddenTabs.clear();
		boolean use_summary = summaryToggle.isChecked();
		DebugLog.log("getTabs " + use_summary);
		// The summary tab (owner) is listed only when it is enabled and summary mode is on. Any
		// other tab is listed only when it is enabled, not hidden and not already folded into the
		// summary.
		for (FeatureFlag tab : FeatureFlag.ordered(use_summary)) {
			if (tab == FeatureFlag.owner) {
				if (tab.isEnabled() && use_summary)
					visibleTabs.add(tab); 
				else
					hiddenTabs.add(tab);
			} else {
				if (tab.isEnabled() && !(use_summary && tab.isInSummary()) && !tab.hidden)
					visibleTabs.add(tab); 
				else 
					hiddenTabs.add(tab);
			}
		}
		// blank filler row at the end
		visibleTabs.add(null);
		tabAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		summaryToggle = (ToggleButton) findViewById(R.id.use_summary);
		// The listener is attached before setChecked, so the initial state goes through it too. If
		// the summary tab is disabled, the toggle is forced off and locked.
		summaryToggle.setOnCheckedChangeListener(new SummaryCheckedListener(this));
		if (FeatureFlag.owner.isEnabled()) {
			summaryToggle.setChecked(true);
		} else {
			summaryToggle.setChecked(false);
			summaryToggle.setEnabled(false);
		}
		loadTabs();
	}
	
}
