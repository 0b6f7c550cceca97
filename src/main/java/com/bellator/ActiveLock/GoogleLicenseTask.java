package com.bellator.ActiveLock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.security.SecureRandom;

/**
 * Asks the store's licensing service whether this install is licensed, and sends the result
 * (LicenseConfig code) to the handler. The service is bound by its action and answers a
 * CHECK_LICENSE message (nonce, package) with arg1 = response code and the nonce echoed.
 */
class GoogleLicenseTask implements Runnable, ServiceConnection, Handler.Callback {
	static final String action = "com.android.vending.licensing.ILicensingService";
	static final int CHECK_LICENSE = 1;
	// Response codes of the licensing service
	static final int LICENSED = 0, NOT_LICENSED = 1, LICENSED_OLD_KEY = 2;

	final Context context;
	final Handler handler;
	long nonce;

	GoogleLicenseTask(Context context, Handler handler) {
		this.context = context.getApplicationContext();
		this.handler = handler;
	}

	public void run() {
		nonce = new SecureRandom().nextLong();
		boolean bound = false;
		try {
			bound = context.bindService(new Intent(action).setPackage("com.android.vending"), this,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			DebugLog.log("licensing service bind failed " + e);
		}
		if (!bound)
			handler.sendEmptyMessage(LicenseConfig.RETRY);
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			Message m = Message.obtain(null, CHECK_LICENSE);
			m.getData().putLong("nonce", nonce);
			m.getData().putString("package", context.getPackageName());
			m.replyTo = new Messenger(new Handler(Looper.getMainLooper(), this));
			new Messenger(service).send(m);
		} catch (Exception e) {
			DebugLog.log("licensing service call failed " + e);
			finish(LicenseConfig.RETRY);
		}
	}

	public void onServiceDisconnected(ComponentName name) {
	}

	/** The service's answer; a wrong nonce counts as a refusal. */
	public boolean handleMessage(Message msg) {
		int code = msg.arg1;
		DebugLog.log("licensing service response " + code);
		if (msg.getData().getLong("nonce") != nonce)
			finish(LicenseConfig.NOT_LICENSED);
		else if (code == LICENSED || code == LICENSED_OLD_KEY)
			finish(LicenseConfig.LICENSED);
		else if (code == NOT_LICENSED)
			finish(LicenseConfig.NOT_LICENSED);
		else
			finish(LicenseConfig.RETRY);
		return true;
	}

	void finish(int result) {
		try {
			context.unbindService(this);
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(result);
	}
}
