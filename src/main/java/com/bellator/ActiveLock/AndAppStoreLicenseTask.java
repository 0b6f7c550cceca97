package com.bellator.ActiveLock;

import android.os.Handler;
import android.os.Looper;

import com.bellator.ActiveLock.prefs.Prefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the AndAppStore licence server (address in "andappstore_license_url") whether this
 * package is licensed to this device; the answer's first line is "LICENSED" or not. Runs off the
 * main thread and sends the LicenseConfig result to the handler.
 */
class AndAppStoreLicenseTask implements Runnable {
	final Handler handler;
	final String urlKey;
	final String defaultUrl;

	AndAppStoreLicenseTask(Handler handler) {
		this(handler, "andappstore_license_url", "https://www.andappstore.com/AndroidApplications/licenseCheck");
	}

	AndAppStoreLicenseTask(Handler handler, String urlKey, String defaultUrl) {
		this.handler = handler;
		this.urlKey = urlKey;
		this.defaultUrl = defaultUrl;
	}

	public void run() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(this).start();
			return;
		}
		int result = LicenseConfig.RETRY;
		try {
			ActiveLock.ensureLicense();
			String url = Prefs.prefs.getString(urlKey, defaultUrl) + "?p="
					+ URLEncoder.encode(Prefs.appContext.getPackageName(), "UTF-8") + "&u="
					+ URLEncoder.encode(ActiveLock.licenseChecker.deviceId(), "UTF-8");
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(20000);
			c.setReadTimeout(20000);
			if (c.getResponseCode() == 200) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
				String line = in.readLine();
				in.close();
				result = "LICENSED".equals(line == null ? null : line.trim()) ? LicenseConfig.LICENSED
						: LicenseConfig.NOT_LICENSED;
			}
			c.disconnect();
		} catch (Exception e) {
			DebugLog.log("licence server not reached " + e);
		}
		handler.sendEmptyMessage(result);
	}
}
