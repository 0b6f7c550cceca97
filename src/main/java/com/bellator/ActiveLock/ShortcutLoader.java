package com.bellator.ActiveLock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * App shortcuts on the main screen: an icon per app, kept under "shortcuts" as comma-separated
 * component names; a tap launches the app (with the confirmation when locked).
 */
class ShortcutLoader implements View.OnClickListener {
	final ActiveLock activity;

	ShortcutLoader(ActiveLock activity) {
		this.activity = activity;
	}

	void load(String[] components) {
		for (String s : components) {
			ComponentName cn = ComponentName.unflattenFromString(s);
			if (cn != null)
				show(cn);
		}
	}

	void add(ComponentName cn) {
		String saved = Prefs.prefs.getString("shortcuts", null);
		String flat = cn.flattenToString();
		Prefs.prefs.edit().putString("shortcuts", saved == null ? flat : saved + "," + flat).commit();
		show(cn);
	}

	void show(ComponentName cn) {
		PackageManager pm = activity.getPackageManager();
		try {
			ActivityInfo info = pm.getActivityInfo(cn, 0);
			ImageView icon = new ImageView(activity);
			icon.setImageDrawable(info.loadIcon(pm));
			icon.setContentDescription(info.loadLabel(pm));
			icon.setTag(cn);
			icon.setPadding(4, 4, 4, 4);
			icon.setOnClickListener(this);
			int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
			((ViewGroup) activity.findViewById(R.id.shortcuts)).addView(icon,
					new LinearLayout.LayoutParams(size, size));
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.log("shortcut app not found " + cn.flattenToString());
		}
	}

	public void onClick(View v) {
		activity.launchWithConfirmation(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent((ComponentName) v.getTag()));
	}
}
