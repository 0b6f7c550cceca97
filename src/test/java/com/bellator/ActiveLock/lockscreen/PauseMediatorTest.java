/*
 * Robolectric test of a pause handshake carried by broadcasts. Another app asks for a pause,
 * receives a grant that carries a secret number, and must send that number back in a pause intent.
 * setUp turns off "gettingStarted" and resets PauseMediator's static registered and paused fields,
 * so the test starts unpaused. While the lock screen is paused, a screen-off event starts no
 * activity. After a resume, the secret that was already used no longer pauses it.
 */
package com.bellator.ActiveLock.lockscreen;

import android.app.Application;
import android.content.Intent;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.prefs.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PauseMediatorTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Prefs.prefs.edit().putBoolean("gettingStarted", false).commit();
		PauseMediator.registered = null;
		PauseMediator.paused = false;
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
	}

	int requestGrant() {
		// The package extra is padded with spaces, and the grant's target package is expected to
		// be the trimmed "com.example.nav".
		send(new Intent("com.bellator.pausemediator.pause_request").putExtra("PackageExtra", " com.example.nav "));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The most recent broadcast the app sent is taken as the grant.
		Intent granted = sent.get(sent.size() - 1);
		assertEquals("com.bellator.pausemediator.pause_granted", granted.getAction());
		assertEquals("com.example.nav", granted.getPackage());
		assertEquals(app.getPackageName(), granted.getStringExtra("PackageExtra"));
		// Gives -1 if the extra is missing. The secret is what a pause request must send back.
		return granted.getIntExtra("SecretExtra", -1);
	}

	Intent pause(int secret) {
		return new Intent("com.bellator.pausemediator.pause").setPackage(app.getPackageName())
				.putExtra("PackageExtra", "com.example.nav").putExtra("LabelExtra", "Navigator")
				.putExtra("SecretExtra", secret);
	}

	@Test
	public void grantedPauseWithItsSecretPausesTheLockScreenOnce() {
		ActiveLock a = Robolectric.buildActivity(ActiveLock.class).setup().get();
		int secret = requestGrant();

		// A number one off from the granted secret is ignored.
		send(pause(secret + 1));
		assertFalse(PauseMediator.paused);
		send(pause(secret));
		assertTrue(PauseMediator.paused);
		assertEquals("Navigator", PauseMediator.pausedBy);
		// A granted pause also finishes the open ActiveLock activity.
		assertTrue(a.isFinishing());

		// paused: screen off starts no lock screen
		Prefs.prefs.edit().putBoolean("run_when_locked", true).commit();
		new ActiveLockService.ScreenOffReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull(shadowOf(app).getNextStartedActivity());

		send(new Intent("com.bellator.pausemediator.resume"));
		assertFalse(PauseMediator.paused);
		send(pause(secret)); // used secret
		assertFalse(PauseMediator.paused);
		new ActiveLockService.ScreenOffReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		// After a resume, screen off starts the lock screen again, with action "FromStart".
		assertEquals("FromStart", shadowOf(app).getNextStartedActivity().getAction());
	}
}
