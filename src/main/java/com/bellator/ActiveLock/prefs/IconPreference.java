/*
 * One preference row per tab lets the user take another launcher app's icon for that tab. The
 * choice is stored as a flattened component under the tab's custom icon key, and choosing the
 * default removes the key. The icon is drawn once into a bitmap cached on tab.customIcon, cleared
 * and rebuilt after each choice. The static changed flag and a widget update carry the change
 * elsewhere.
 */
package com.bellator.ActiveLock.prefs;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

import java.util.List;

/**
 * A tab's custom icon: the icon of an app the user picks, kept as its component under
 * Prefs.customIconKey. It adds itself to the "custom_icons" group of Settings.
 */
public class IconPreference extends Preference implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	/** Set when an icon changes; the main screen then restarts to show it. */
	public static boolean changed;

	final Prefs prefs;
	final FeatureFlag tab;
	List<ResolveInfo> apps;

	public IconPreference(Prefs prefs, FeatureFlag tab) {
		super(prefs);
		this.prefs = prefs;
		this.tab = tab;
		setKey(Prefs.customIconKey(tab));
		// Not persistent: onClick writes under the same key by hand.
		setPersistent(false);
		setTitle(tab.label);
		setOnPreferenceClickListener(this);
		((PreferenceGroup) prefs.findPreference("custom_icons")).addPreference(this);
		showIcon();
	}

	/**
	 * Loads the bitmap only when none is cached. With no pick, or a failed load, the tab's
	 * built-in icon resource is shown.
	 */
	void showIcon() {
		if (tab.customIcon == null)
			loadIcon(prefs, tab);
		if (tab.customIcon != null)
			setIcon(new BitmapDrawable(prefs.getResources(), tab.customIcon));
		else
			setIcon(tab.iconRes);
	}

	public boolean onPreferenceClick(Preference preference) {
		PackageManager pm = prefs.getPackageManager();
		apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// One slot more than apps: index 0 is the default entry, so app i sits at names[i + 1].
		String[] names = new String[apps.size() + 1];
		names[0] = "Default icon";
		for (int i = 0; i < apps.size(); ++i)
			names[i + 1] = apps.get(i).loadLabel(pm).toString();
		new AlertDialog.Builder(prefs).setTitle(tab.label + " icon").setItems(names, this).create().show();
		return true;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == 0)
			Prefs.prefs.edit().remove(getKey()).commit();
		else {
			// which is shifted back by one to index apps, the list built on the latest click, so
			// it lines up with the names shown.
			ResolveInfo app = apps.get(which - 1);
			Prefs.prefs.edit().putString(getKey(),
					new ComponentName(app.activityInfo.packageName, app.activityInfo.name).flattenToString()).commit();
		}
		tab.customIcon = null;
		showIcon();
		changed = true;
		WidgetUpdateService.requestUpdate(prefs);
	}

	/** Sets tab.customIcon from the picked app's icon; null when none is picked or it is gone. */
	public static void loadIcon(Context context, FeatureFlag tab) {
		tab.customIcon = null;
		String component = Prefs.prefs.getString(Prefs.customIconKey(tab), null);
		if (component == null)
			return;
		try {
			Drawable icon = context.getPackageManager().getActivityIcon(ComponentName.unflattenFromString(component));
			// Drawables without a size report -1 and get 48 px; a 72x72 icon gives a 72x72 bitmap.
			int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
			int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			icon.setBounds(0, 0, width, height);
			icon.draw(new Canvas(bitmap));
			tab.customIcon = bitmap;
		} catch (Exception e) {
			DebugLog.log("loadIcon " + tab + " " + e);
		}
	}
}
