/*
 * Stand-in for the host's wallpaper service: Robolectric 4.18.1's own WallpaperManager shadow needs a
 * class of a newer SDK than 35 and can't be made, so every screen that shows the wallpaper (the widget
 * colour screen) gets a plain picture instead. Registered for all runs in robolectric.properties.
 */
package com.bellator.stubs;

import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class WallpaperShadow {
	@Implementation
	protected void __constructor__(IWallpaperManager service, Context context, Handler handler) {
	}

	@Implementation
	protected Drawable getDrawable() {
		return new BitmapDrawable(Resources.getSystem(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
	}
}
