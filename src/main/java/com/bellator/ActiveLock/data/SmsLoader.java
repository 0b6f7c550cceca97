package com.bellator.ActiveLock.data;

import android.app.Activity;
import android.os.AsyncTask;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.widgets.WidgetPopup;

/**
 * Reads the SMS messages off the UI thread, then shows them in the activity's list.
 */
public class SmsLoader extends AsyncTask<Void, Void, Void> {
	final Activity activity;

	SmsLoader(Activity activity) {
		this.activity = activity;
	}

	public static void load(Activity activity) {
		new SmsLoader(activity).execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		App.getSmsSource().refresh();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (activity instanceof WidgetPopup && !activity.isFinishing())
			((WidgetPopup) activity).adapter.refresh();
	}
}
