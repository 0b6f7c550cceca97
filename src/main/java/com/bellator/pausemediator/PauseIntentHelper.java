package com.bellator.pausemediator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * Addresses the handshake's broadcasts to one package, and reads an app's own info.
 */
public class PauseIntentHelper {
	public void setTargetPackage(Intent intent, String packageName) {
		intent.setPackage(packageName);
	}

	public String getTargetPackage(Intent intent) {
		return intent.getPackage();
	}

	public ApplicationInfo getOwnApplicationInfo(Context context) {
		return context.getApplicationInfo();
	}
}
