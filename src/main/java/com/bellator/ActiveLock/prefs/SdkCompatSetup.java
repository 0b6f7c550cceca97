package com.bellator.ActiveLock.prefs;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Setup for SDK 11 and up, where devices without a phone (tablets) exist: records whether this one
 * has telephony, so the dialer tab can be turned off when it has none.
 */
public class SdkCompatSetup {
	public SdkCompatSetup(Context context) {
		Prefs.hasTelephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
}
