/*
 * Posts or clears an ongoing notification that depends on ActiveLock.licenseFailed, and acts as
 * the dialog-themed activity that the notification opens. refreshLicenseNotice picks between
 * posting and cancelling. Both use R.id.extra_id as the notification id, so a cancel removes the
 * notice that was posted. In the dialog, any clicked view other than "done" opens this package's
 * store listing, and every click then closes the dialog.
 */
package com.bellator.ActiveLock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.bellator.ExecAssist.R;

public class GettingStartedDialog extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with dialog styling.
		setTheme(android.R.style.Theme_Dialog);
		setTitle(R.string.unlicensed_dialog_title);
		setContentView(R.layout.extra_ids);
		findViewById(R.id.extra2).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
	}

	public static void refreshLicenseNotice(Context context) {
		if (ActiveLock.licenseFailed) {
			postLicenseNotification(context);
		} else {
			cancelLicenseNotification(context);
		}

	}

	/**
	 * The notification's PendingIntent relaunches this activity. Request code 0 and flags 0 mean
	 * later posts reuse the same matching PendingIntent.
	 */
	public static void postLicenseNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		String tickerText = context.getString(R.string.license_check_failed);
		String expandedText = context.getString(R.string.paid_features_disabled);

		Notification notification = new Notification(R.drawable.exec_assist,
				tickerText, System.currentTimeMillis());
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setClass(context, GettingStartedDialog.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		notification.setLatestEventInfo(context, tickerText, expandedText, pi);
		// FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notice from being swiped or cleared away,
		// so it stays until cancelLicenseNotification runs.
		notification.flags |= Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		DebugLog.log("notify bad license");
		// Send the notification.
		nm.notify(R.id.extra_id, notification);		
	}

	public static void cancelLicenseNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		nm.cancel(R.id.extra_id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.done) {
			// If no activity can handle the store link, startActivity throws and a toast is shown
			// instead, and the dialog still closes.
			try {

				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://market.android.com/details?id="
								+ getPackageName())));
			} catch (Exception e) {
				Toast.makeText(this, "Market app not available", 1).show();
				e.printStackTrace();
			}
		}
		finish();
	}

}
