/*
 * Tests license handling, which keeps its state in static fields on ActiveLock and App, so setUp
 * and tearDown reset them and no test sees another test's outcome. setUp also registers
 * LicensingService, whose checks field counts the checks that reach it. The cases cover a free
 * install, a stored paid status that is checked after a delay and refused, outcomes passed
 * straight to UiHandler.applyLicenseResult, a nonce mismatch, and the licenseChecker store.
 */
package com.bellator.ActiveLock;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.LicensingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
	Application app;
	LicensingService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Marks the wizard done so ActiveLock stays on its own screen.
		Prefs.prefs.edit().putBoolean("gettingStarted", false).commit();
		ActiveLock.licenseFailed = false;
		ActiveLock.licenseChecker = null;
		App.buildType = 0;
		service = LicensingService.register();
	}

	@After
	public void tearDown() {
		App.buildType = 0;
		App.licenseStatus = 0;
		ActiveLock.licenseFailed = false;
		ActiveLock.reinitialize = false;
	}

	/**
	 * Null when nothing is posted under R.id.extra_id.
	 */
	Notification notice() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(R.id.extra_id);
	}

	@Test
	public void freeInstallRunsNoCheck() {
		App.init(app);
		ActiveLock a = Robolectric.buildActivity(ActiveLock.class).setup().get();
		// Eighty simulated seconds runs past the point where the paid case's check fires, so zero
		// checks means none was scheduled.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(80));
		assertEquals(0, service.checks);
		assertFalse(ActiveLock.licenseFailed);
		assertNull(notice());
		assertFalse(a.isFinishing());
	}

	@Test
	public void storedPaidStatusIsCheckedAndTheRefusalTurnsPaidFeaturesOff() {
		Prefs.prefs.edit().putInt("license_status", 3).commit();
		App.init(app);
		ActiveLock a = Robolectric.buildActivity(ActiveLock.class).setup().get();
		// With no check by 9 seconds and one by 70, the check fires somewhere between the two.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(0, service.checks);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(1, service.checks);

		assertTrue(ActiveLock.licenseFailed);
		// The value 8 is the one a pass sets below, and the refusal leaves buildType elsewhere.
		assertNotEquals(8, App.buildType);
		assertFalse(a.pendingStart);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.buy_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(app.getString(R.string.quit_button), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		// The refusal posts an ongoing notice that opens GettingStartedDialog; its extra2 button
		// starts an intent whose data ends in this app's package name and then closes the dialog.
		Notification n = notice();
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		GettingStartedDialog screen = Robolectric.buildActivity(GettingStartedDialog.class, open).setup().get();
		screen.findViewById(R.id.extra2).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().endsWith(app.getPackageName()));
		assertTrue(screen.isFinishing());

		// The looper must idle before the Quit click finishes ActiveLock.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void licenceOutcomes() {
		// a pass turns the paid features on and the notice off; no answer asks for another check
		ActiveLock.licenseFailed = true;
		UiHandler.applyLicenseResult(app, LicenseConfig.LICENSED);
		assertEquals(8, App.buildType);
		assertFalse(ActiveLock.licenseFailed);
		assertNull(notice());
		// RETRY only asks for another check and does not undo the pass.
		UiHandler.applyLicenseResult(app, LicenseConfig.RETRY);
		assertTrue(ActiveLock.reinitialize);
		assertEquals(8, App.buildType);

		// an answer with another nonce counts as a refusal
		final int[] result = { -1 };
		// An array holds the result because the anonymous handler can capture only effectively
		// final locals.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.what;
			}
		};
		GoogleLicenseTask task = new GoogleLicenseTask(app, h);
		// The check sent nonce 5 and the answer carries 6, so the LICENSED answer reaches the
		// handler as NOT_LICENSED once the looper idles.
		task.nonce = 5;
		Message answer = Message.obtain();
		answer.arg1 = GoogleLicenseTask.LICENSED;
		answer.getData().putLong("nonce", 6);
		task.handleMessage(answer);
		shadowOf(getMainLooper()).idle();
		assertEquals(LicenseConfig.NOT_LICENSED, result[0]);
	}

	@Test
	public void licenceStoreReadsOnlyWhatThisInstallWrote() {
		// Ubinuri is stored in a form other than "true", and that raw form copied under Other
		// reads back only as the default.
		ActiveLock.ensureLicense();
		ActiveLock.licenseChecker.putString("Ubinuri", "true");
		assertTrue(ActiveLock.isUbinuriEnabled());
		String stored = app.getSharedPreferences("com.bellator.secretPrefs", 0).getString("Ubinuri", null);
		assertNotEquals("true", stored);
		app.getSharedPreferences("com.bellator.secretPrefs", 0).edit().putString("Other", stored).commit();
		assertEquals("none", ActiveLock.licenseChecker.getString("Other", "none"));
	}
}
