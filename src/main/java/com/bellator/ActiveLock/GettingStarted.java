/*
 * Runs a multi-screen setup walkthrough with one activity instance per step, where the intent
 * action names a GettingStartedStep constant. onCreate inflates that step's layout, builds the
 * matching page object and shows an "n of total" counter and a title. Moving forward or back
 * starts a fresh instance for the nearest enabled step in that direction and finishes the current
 * one. Passing the last enabled step clears the "gettingStarted" preference and opens ActiveLock
 * instead, and the Back key always moves to the previous step.
 */
package com.bellator.ActiveLock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import java.util.EnumSet;

public class GettingStarted extends Activity {
	/**
	 * Shared by every instance of this activity because it is static, so it outlives each per-step
	 * instance.
	 */
	static EnumSet visitedSteps = EnumSet.noneOf(FeatureFlag.class);
	/**
	 * Public so page objects can register a receiver; onDestroy unregisters it when it is set.
	 */
	public BroadcastReceiver receiver;
	private GettingStartedStep currentStep;
	int position, total;

	/**
	 * position is one more than the number of enabled steps declared before curStep, and total
	 * counts all enabled steps. For example, with steps A (enabled), B (disabled) and C (enabled),
	 * current C gives position 2 and total 2.
	 */
	void updateProgress(GettingStartedStep curStep) {
		GettingStartedStep[] all = GettingStartedStep.values();
		int pos = 0;
		int t = 0;
		for (GettingStartedStep x : all) {
			if (x == curStep) {
				pos = t + 1;
			}
			if (x.enabled) {
				t += 1;
			}
		}
		position = pos;
		total = t;

	}

	public void openNextStep() {

		GettingStartedStep nextStep = null;
		// Scans forward by ordinal and skips disabled steps, so the declaration order of
		// GettingStartedStep is the walkthrough order.
		for (int i = currentStep.ordinal() + 1; i < GettingStartedStep.values().length; i++) {
			GettingStartedStep step = GettingStartedStep.values()[i];
			if (step.enabled) {
				nextStep = step;
				break;
			}
		}
		if (nextStep == null) {
			// commit() writes the flag synchronously before the app switches to ActiveLock.
			Prefs.prefs.edit().putBoolean("gettingStarted", false).commit();
			startActivity(new Intent(this, ActiveLock.class));
		} else {
			startActivity(new Intent(this, GettingStarted.class)
					.setAction(nextStep.toString()));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openPreviousStep();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * If no enabled step comes before the current one, this only finishes, which leaves the
	 * walkthrough.
	 */
	public void openPreviousStep() {

		GettingStartedStep previousStep = null;
		for (int i = currentStep.ordinal() - 1; i >= 0; i--) {
			GettingStartedStep step = GettingStartedStep.values()[i];
			if (step.enabled) {
				previousStep = step;
				break;
			}
		}
		if (previousStep != null) {
			startActivity(new Intent(this, GettingStarted.class)
					.setAction(previousStep.toString()));
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String action = getIntent().getAction();
		// With no action, the first declared step is used whether or not it is enabled; an unknown
		// action name makes valueOf throw IllegalArgumentException.
		if (action == null) {
			currentStep = GettingStartedStep.values()[0];
		} else {
			currentStep = GettingStartedStep.valueOf(action);
		}
		setContentView(currentStep.layout);

		switch (currentStep) {
		case Tabs:
			new TabsPage(this, this);
			break;
		case Email:
			new EmailPage(this);
			break;
		case Reader:
			new ReaderPage(this);
			break;
		case Twitter:
			new TwitterPage(this);
			break;
		case Facebook:
			new FacebookPage(this);
			break;
		case Tasks:
			new TasksPage(this);
			break;
		case Summary:
			new SummaryPage(this);
			break;
		case Mode:
			new ModePage(this);
			break;
		case IfFound:
			new IfFoundPage(this);
			break;
		case Warning:
			new WarningPage(this);
			break;
		case Tips:
			new WarningPage(this);
			break;
		}

		updateProgress(currentStep);
		TextView pos = (TextView) findViewById(R.id.page);
		TextView title = (TextView) findViewById(R.id.title);
		// The counter is hidden on the first enabled step and shown as "position of total" on
		// later ones.
		if (position == 1) {
			pos.setVisibility(View.GONE);
		} else {
			pos.setText(position + " of " + total);
		}
		title.setText("Getting Started: " + currentStep.title);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

}
