package com.bellator.ActiveLock.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * "Update" in the Tasks add-on dialog: opens the add-on's store page and waits for it to be
 * installed; then the Tasks tab is turned on.
 */
public class UpdateDialogListener extends BroadcastReceiver implements DialogInterface.OnClickListener {
	final Prefs prefs;
	final CheckBoxPreference tasksTabPref;

	public UpdateDialogListener(Prefs prefs, CheckBoxPreference tasksTabPref) {
		this.prefs = prefs;
		this.tasksTabPref = tasksTabPref;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Settings unregisters it in onDestroy.
		if (prefs.packageReceiver == null)
			prefs.packageReceiver = this;
		Prefs.openAddonMarket(prefs, prefs.packageReceiver == this ? this : null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("package added " + intent.getData());
		if (intent.getData() != null && "com.bellator.tasksaddon".equals(intent.getData().getSchemeSpecificPart())
				&& Prefs.isTasksAddonUpdated()) {
			tasksTabPref.setChecked(true);
			TaskStore.refresh();
			tasksTabPref.setSummary("Using: " + TaskStore.getInstance().displayName);
			FeatureFlag.tasks.refresh();
			WidgetUpdateService.requestUpdate(context);
		}
	}
}
