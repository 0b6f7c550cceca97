/*
 * Follows the chain of activities that the launcher intent sets off until one stays open. It then
 * lays out and draws that screen into a PNG and walks its views.
 */
package com.bellator.ActiveLock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellator.stubs.LicensingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): taps the app's icon as a person would, by the manifest's launcher intent,
 * follows the screens the app opens, writes target/screen.png and prints the screen's texts.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LicensingService.register();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// Stops when an activity stays open after setup, or when it finishes without starting
		// another.
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, intent).setup().get();
			intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
		}
		View root = activity.getWindow().getDecorView();
		// A window that has not been laid out reports 0, so 480 by 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		// Exact measure and layout give every view its bounds before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target when it is missing, so the output stream can open the file.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (target/screen.png)");
		print(root);
	}

	/**
	 * Depth-first: a view that is not VISIBLE is skipped together with its whole subtree, and any
	 * TextView with text, buttons included, is printed indented.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				print(((ViewGroup) view).getChildAt(i));
	}
}
