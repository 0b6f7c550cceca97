/*
 * Walks the GettingStarted wizard under Robolectric, where each step is its own activity that
 * finishes and starts the next by intent. The helpers chain pages: next presses Next and opens the
 * GettingStarted intent queued on the shadow application, and back sends the Back key; both assert
 * that the page finished. The tests cover the launch into the first step, the settings written
 * when every page is filled in, steps dropped for turned-off tabs from Next, Back and the page
 * count, and the Tasks step reacting to an add-on install.
 */
package com.bellator.ActiveLock;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellator.ActiveLock.data.Accounts;
import com.bellator.ActiveLock.data.Credentials;
import com.bellator.ActiveLock.data.FacebookUpdateTask;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GettingStartedTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		GettingStartedStep.updateEnabled();
	}

	GettingStarted open(Intent intent) {
		// setup runs create, start and resume, so the returned page already has its views.
		return Robolectric.buildActivity(GettingStarted.class, intent).setup().get();
	}

	/** Presses Next and opens the step it starts; null when it starts something else. */
	GettingStarted next(GettingStarted page) {
		page.findViewById(R.id.next).performClick();
		assertTrue(page.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The match is by class name, so an intent for any other activity returns null and ends
		// the callers' loops.
		return intent.getComponent().getClassName().equals(GettingStarted.class.getName()) ? open(intent) : null;
	}

	static void back(GettingStarted page) {
		// Goes through onKeyDown rather than onBackPressed, so it is the key handler that must
		// finish the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	static String text(GettingStarted page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Sets the Tabs page's boxes: on for the labels given, off for the others. */
	static void chooseTabs(GettingStarted page, String... labels) {
		ViewGroup options = (ViewGroup) page.findViewById(R.id.options);
		for (int i = 0; i < options.getChildCount(); i++) {
			CheckBox box = (CheckBox) options.getChildAt(i);
			// Matching is by exact box text, so a label with no box is ignored and every box not
			// named is cleared.
			box.setChecked(java.util.Arrays.asList(labels).contains(box.getText().toString()));
		}
	}

	@Test
	public void firstStartOpensStep1() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(ActiveLock.class, launch).setup();
		// On a first start ActiveLock hands off to GettingStarted, whose queued intent opens as
		// the Tabs step, without a page counter.
		GettingStarted page = open(shadowOf(app).getNextStartedActivity());
		assertEquals("Getting Started: Choose Tabs", text(page, R.id.title));
		assertEquals(View.GONE, page.findViewById(R.id.page).getVisibility());
	}

	@Test
	public void eachPageSetsItsSettings() {
		GettingStarted page = open(new Intent(app, GettingStarted.class));
		chooseTabs(page, "Summary", "Calls", "SMS", "Email", "Tasks", "Calendar", "Feeds", "Twitter", "Facebook");
		// All nine tabs give eleven steps, and the array holds one title per step, so a longer
		// wizard would overrun it; step 1 has no counter, hence the n > 1 check.
		String[] steps = new String[11];
		for (int n = 1; page != null; n++) {
			steps[n - 1] = text(page, R.id.title);
			if (n > 1)
				assertEquals(n + " of 11", text(page, R.id.page));
			if (page.findViewById(R.id.manage_accounts) != null) {
				page.findViewById(R.id.manage_accounts).performClick();
				assertEquals(Accounts.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			}
			// Fields take the step number, so the checks below can tell which step held them: me3
			// and pw4 are the reader credentials and the stored password, and me5 is the Facebook
			// session.
			if (page.findViewById(R.id.username) != null) {
				((TextView) page.findViewById(R.id.username)).setText("me" + n);
				((TextView) page.findViewById(R.id.password)).setText("pw" + n);
			}
			if (page.findViewById(R.id.if_found) != null)
				((TextView) page.findViewById(R.id.if_found)).setText("5551234");
			if (page.findViewById(R.id.mode) != null)
				((RadioGroup) page.findViewById(R.id.mode)).check(R.id.landing_pad);
			// Only SMS and Email are kept on the Summary step, which is why SMS ends up in the
			// summary and Calls does not.
			if (steps[n - 1].endsWith("Summary Tab"))
				chooseTabs(page, "SMS", "Email");
			page = next(page);
		}
		assertEquals("Getting Started: Email Accounts", steps[1]);
		assertEquals("Getting Started: Tips", steps[10]);
		assertTrue(FeatureFlag.fb.isEnabled() && FeatureFlag.owner.isEnabled());
		assertEquals("me3", Prefs.getReaderCredentials().getUserName());
		assertEquals("pw4", Prefs.prefs.getString(Credentials.passwordKey, null));
		assertEquals("me5", FacebookUpdateTask.session(app).getString("username", null));
		// No page picks a task provider, so GTasks is what the Tasks step stores on its own.
		assertEquals("GTasks", Prefs.prefs.getString("task_provider", null));
		assertTrue(FeatureFlag.sms.isInSummary() && !FeatureFlag.calls.isInSummary());
		assertTrue(Prefs.isLandingPadOn(app) && !Prefs.isRunWhenLocked(app));
		// The number typed as 5551234 is stored with a dash.
		assertEquals("555-1234", Prefs.getIfFoundNumber());
	}

	@Test
	public void nextAndBackSkipTurnedOffTabs() {
		GettingStarted tabs = open(new Intent(app, GettingStarted.class));
		// With only Calls, SMS and Email on, there are six steps and Email Accounts is step 2, so
		// the page after it reads 3 of 6.
		chooseTabs(tabs, "Calls", "SMS", "Email");
		GettingStarted email = next(tabs);
		assertEquals("Getting Started: Email Accounts", text(email, R.id.title));
		GettingStarted mode = next(email);
		assertEquals("3 of 6", text(mode, R.id.page));
		back(mode);
		// Back from that page starts the step named Email by the intent's action, while Back from
		// the first step starts nothing.
		assertEquals("Email", shadowOf(app).getNextStartedActivity().getAction());
		back(open(new Intent(app, GettingStarted.class)));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Running Next from the Mode step to the end clears gettingStarted, after which ActiveLock
		// stays open and starts no wizard.
		GettingStarted page = open(new Intent(app, GettingStarted.class).setAction("Mode"));
		while (page != null)
			page = next(page);
		assertFalse(Prefs.prefs.getBoolean("gettingStarted", true));
		ActiveLock main = Robolectric.buildActivity(ActiveLock.class).setup().get();
		assertFalse(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tasksStepWaitsForTheAddonInstall() {
		ActivityController<GettingStarted> controller = Robolectric.buildActivity(GettingStarted.class,
				new Intent(app, GettingStarted.class).setAction("Tasks")).setup();
		// The button opens a store link for the add-on. Installing the package on the shadow
		// package manager and broadcasting ACTION_PACKAGE_ADDED must hide it once the main looper
		// idles and delivers the broadcast.
		View install = controller.get().findViewById(R.id.install_addon);
		install.performClick();
		assertEquals("market://details?id=com.bellator.tasksaddon", shadowOf(app).getNextStartedActivity().getDataString());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.bellator.tasksaddon";
		info.versionCode = 7;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.bellator.tasksaddon")));
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, install.getVisibility());
		controller.destroy();
	}
}
