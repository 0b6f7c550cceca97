/*
 * Requester answers a pause_granted broadcast only while its static pauseRequestedAt is recent. A
 * grant 6000 ms after the request is ignored and one 1000 ms after is answered, so the cutoff lies
 * between the two.
 */
package com.bellator.pausemediator;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequesterTest {
	@Test
	public void answersAGrantWithinFiveSecondsOfItsRequest() {
		Application app = RuntimeEnvironment.getApplication();
		Intent grant = new Intent("com.bellator.pausemediator.pause_granted").putExtra("PackageExtra", "com.example.lock")
				.putExtra("SecretExtra", 1234);
		// The static field is set directly so that the elapsed time is known without waiting.
		Requester.pauseRequestedAt = System.currentTimeMillis() - 6000;
		new Requester().onReceive(app, grant);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		Requester.pauseRequestedAt = System.currentTimeMillis() - 1000;
		new Requester().onReceive(app, grant);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The reply is addressed to the granting package. It echoes that package's SecretExtra and
		// names this app's own package.
		Intent pause = sent.get(0);
		assertEquals("com.bellator.pausemediator.pause", pause.getAction());
		assertEquals("com.example.lock", pause.getPackage());
		assertEquals(1234, pause.getIntExtra("SecretExtra", 0));
		assertEquals(app.getPackageName(), pause.getStringExtra("PackageExtra"));
	}
}
