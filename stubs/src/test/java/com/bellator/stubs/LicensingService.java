/*
 * Stand-in for the store's licensing service (the Market/Play "ILicensingService" another app
 * provides). It answers every CHECK_LICENSE message with response code 1, "not licensed",
 * echoing the caller's nonce, as GoogleLicenseTask asks it. Register it for the task's bind with
 * register(); tests and the start use it.
 */
package com.bellator.stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class LicensingService implements Handler.Callback {
	public static final String action = "com.android.vending.licensing.ILicensingService";
	public static final int notLicensed = 1;
	public int checks;

	final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));

	public static LicensingService register() {
		LicensingService service = new LicensingService();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(action).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.licensing.LicensingService"),
				service.messenger.getBinder());
		return service;
	}

	public boolean handleMessage(Message msg) {
		checks++;
		Message reply = Message.obtain(null, msg.what);
		reply.arg1 = notLicensed;
		reply.getData().putLong("nonce", msg.getData().getLong("nonce"));
		try {
			msg.replyTo.send(reply);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return true;
	}
}
