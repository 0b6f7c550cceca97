/*
 * Opens a store listing of the maker's apps with an ACTION_VIEW intent. It uses the Amazon store
 * URL for the amazon edition and a market search URI otherwise.
 */
package com.bellator.ActiveLock.prefs;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.Edition;

/**
 * Opens the store's list of the maker's other apps, in the store of this edition.
 */
public class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	public MoreAppsClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceClick(Preference preference) {
		String url = ActiveLock.edition == Edition.amazon
				? "http://www.amazon.com/gp/mas/dl/android?p=com.bellator.ExecAssist&showAll=1"
				: "market://search?q=pub:Bellator";
		// startActivity throws when no app handles the URI, for example with no market app
		// installed; a toast is shown instead.
		try {
			prefs.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Toast.makeText(prefs, "Market app not available", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
