package com.bellator.ActiveLock.prefs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
	static void shot(Activity a, String path) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
	@Test
	public void shots() throws Exception {
		Prefs.appContext = null;
		Prefs.initPrefs(RuntimeEnvironment.getApplication());
		shot(Robolectric.buildActivity(Prefs.class).setup().get(), "/tmp/pw/prefs.png");
		Prefs.prefs.edit().putBoolean("show_summary", true).putBoolean("show_dialer_tab", true).commit();
		Reorder r = Robolectric.buildActivity(Reorder.class).setup().get();
		org.robolectric.Shadows.shadowOf(r.getListView()).performItemClick(1);
		shot(r, "/tmp/pw/reorder.png");
		shot(Robolectric.buildActivity(CalendarPrefs.class).setup().get(), "/tmp/pw/cal.png");
	}
}
