package com.bellator.ActiveLock;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.bellator.ActiveLock.prefs.Prefs;

import java.util.ArrayList;

/**
 * Launch intents of the installed apps among the given packages, in their order; each is marked
 * as the email tab's.
 */
public class TabList extends ArrayList<Intent> {
	public TabList(String[] packages) {
		PackageManager pm = Prefs.appContext.getPackageManager();
		for (String pkg : packages) {
			Intent intent = pm.getLaunchIntentForPackage(pkg);
			if (intent != null)
				add(intent.putExtra("tab", FeatureFlag.email.toString()));
		}
	}
}
