package com.bellator.ActiveLock.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;

/**
 * Waits for the POP/IMAP add-on's install from the store: after an update its accounts are copied
 * in; after a first install its create-account screen opens.
 */
public class AddonInstalledReceiver extends BroadcastReceiver {
	final Accounts activity;
	final boolean addonNeedsUpdate;

	public AddonInstalledReceiver(Accounts activity, boolean addonNeedsUpdate) {
		this.activity = activity;
		this.addonNeedsUpdate = addonNeedsUpdate;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
		DebugLog.log("AddonInstalledReceiver " + pkg);
		if (!"com.bellator.mailprovider".equals(pkg))
			return;
		activity.needMailProvider = Prefs.mailProviderNeedsUpdate(activity);
		if (activity.needMailProvider)
			return;
		if (addonNeedsUpdate)
			activity.syncAccounts();
		else
			activity.openMailAccount(null);
	}
}
