/*
 * Dialog button handler that opens this package's page through a market: URI view intent, falling
 * back to a toast.
 */
package com.bellator.ActiveLock;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Unlicensed dialog's Buy button: opens the app's store listing.
 */
class BuyListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;

	BuyListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// With no app to handle the market: URI, startActivity throws; the catch shows a message
		// instead of crashing.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ activity.getPackageName())));
		} catch (Exception e) {
			Toast.makeText(activity, "Market app not available", Toast.LENGTH_LONG).show();
		}
	}
}
