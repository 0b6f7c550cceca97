package com.bellator.ActiveLock.prefs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * An app the user picks for a job. The preference of the same name opens the system's app
 * picker with the ordinal as request code; the picked component is kept under the name.
 */
public enum AppChoice {
	calendar_app, voicemail_app;

	public void setupPreference(final PreferenceActivity activity) {
		activity.findPreference(toString()).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
				pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
				activity.startActivityForResult(pick, ordinal());
				return true;
			}
		});
		updateSummary(activity);
	}

	public void setComponent(String component) {
		Prefs.prefs.edit().putString(toString(), component).commit();
	}

	ComponentName getComponent() {
		String component = Prefs.prefs.getString(toString(), null);
		return component == null ? null : ComponentName.unflattenFromString(component);
	}

	/** Shows the picked app's name. */
	public void updateSummary(PreferenceActivity activity) {
		ComponentName component = getComponent();
		CharSequence summary = null;
		if (component != null) {
			PackageManager pm = activity.getPackageManager();
			try {
				summary = pm.getActivityInfo(component, 0).loadLabel(pm);
			} catch (PackageManager.NameNotFoundException e) {
				summary = component.getPackageName();
			}
		}
		activity.findPreference(toString()).setSummary(summary);
	}

	/** Null when no app is picked. */
	public Intent getLaunchIntent() {
		ComponentName component = getComponent();
		if (component == null)
			return null;
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component);
	}
}
