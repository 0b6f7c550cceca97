package com.bellator.ActiveLock.data;

import android.content.Context;

import com.bellator.ActiveLock.prefs.Prefs;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * The Twitter update: fetches the home timeline with the account connected in Settings
 * (nameKey, passwordKey) into the feeds table (feed type twitter). An account of the old sign-in
 * (twitter_username) is not fetched. authFailed() tells of a 401/403 from the last update.
 */
public class Credentials implements Runnable {
	public static final String nameKey = "twitter_account";
	public static final String passwordKey = "twitter_password";
	static int statusCode;

	final Context context;

	public Credentials(Context context) {
		this.context = context;
	}

	public static boolean authFailed() {
		return statusCode == 401 || statusCode == 403;
	}

	public void run() {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(Prefs.prefs.getString(nameKey, ""),
				Prefs.prefs.getString(passwordKey, ""));
		if (Prefs.hasTwitterAccount() || !AtomFeed.hasCredentials(credentials))
			return;
		statusCode = FeedUpdateTask.update(context, FeedType.twitter, AtomFeed.url("twitter_url",
				"https://api.twitter.com", "/1/statuses/home_timeline.atom"), credentials);
	}
}
