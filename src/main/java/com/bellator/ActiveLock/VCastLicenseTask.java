package com.bellator.ActiveLock;

import android.os.Handler;

/**
 * The VCast edition's licence check: the same question to the VCast licence server (address in
 * "vcast_license_url").
 */
class VCastLicenseTask extends AndAppStoreLicenseTask {
	VCastLicenseTask(Handler handler) {
		super(handler, "vcast_license_url", "https://vcast.verizon.com/apps/licenseCheck");
	}
}
