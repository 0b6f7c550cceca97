package com.bellator.ActiveLock.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * The Facebook update: fetches the news feed with the session connected in Settings (kept in the
 * "facebook-session" preferences) into the feeds table (feed type fb). status(): PermissionDenied
 * after a 401/403, Error after any other failure.
 */
public class FacebookUpdateTask implements Runnable {
	public enum Status {
		ok, PermissionDenied, Error
	}

	public static final String sessionName = "facebook-session";
	static Status lastStatus = Status.ok;

	final Context context;

	public FacebookUpdateTask(Context context) {
		this.context = context;
	}

	public static Status status() {
		return lastStatus;
	}

	public static SharedPreferences session(Context context) {
		return context.getSharedPreferences(sessionName, Context.MODE_PRIVATE);
	}

	public void run() {
		SharedPreferences session = session(context);
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(session.getString("username", ""),
				session.getString("password", ""));
		if (!AtomFeed.hasCredentials(credentials))
			return;
		int status = FeedUpdateTask.update(context, FeedType.fb, AtomFeed.url("facebook_url",
				"https://graph.facebook.com", "/me/home"), credentials);
		lastStatus = status == 200 ? Status.ok : status == 401 || status == 403 ? Status.PermissionDenied : Status.Error;
	}
}
