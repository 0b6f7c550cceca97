package com.bellator.ActiveLock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.skt.arm.aidl.IArmService;

/**
 * T store edition: asks the ARM service whether the app is licensed. The answer becomes the
 * startup mode and the stored "Ubinuri" flag; anything but success shows the error screen.
 */
class ArmServiceConnection implements ServiceConnection {
	/** executeArm's answer for a licensed app. */
	static final int licensed = 1;
	final ActiveLock activity;

	ArmServiceConnection(ActiveLock activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		int result = 0;
		try {
			activity.armService = IArmService.Stub.asInterface(service);
			result = activity.armService.executeArm(LicenseConfig.ARM_APP_ID);
		} catch (Exception e) {
			DebugLog.log("ARM check failed " + e);
		}
		DebugLog.log("ARM result " + result);
		ActiveLock.startupMode = result;
		ActiveLock.ensureLicense();
		ActiveLock.licenseChecker.putString("Ubinuri", String.valueOf(result == licensed));
		activity.unbindArmService();
		if (result != licensed) {
			activity.startActivity(new Intent(activity, GettingStartedPicker.class));
			activity.finish();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		activity.armService = null;
	}
}
