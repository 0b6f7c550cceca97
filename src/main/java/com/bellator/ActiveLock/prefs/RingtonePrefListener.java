package com.bellator.ActiveLock.prefs;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

/**
 * Keeps the ringtone picked for a notification under ringtoneKey (a ringtone URI, "" for silent),
 * where the notifications read it, and shows its name.
 */
public class RingtonePrefListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;
	final String ringtoneKey;

	public RingtonePrefListener(Prefs prefs, String ringtoneKey) {
		this.prefs = prefs;
		this.ringtoneKey = ringtoneKey;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String uri = newValue == null ? "" : newValue.toString();
		Prefs.prefs.edit().putString(ringtoneKey, uri).commit();
		String title = "Silent";
		if (uri.length() > 0) {
			Ringtone ringtone = RingtoneManager.getRingtone(prefs, Uri.parse(uri));
			title = ringtone == null ? uri : ringtone.getTitle(prefs);
		}
		preference.setSummary(title);
		return true;
	}
}
