package com.bellator.ActiveLock;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

/**
 * A page of the Getting Started wizard: Next stores the page's choices and opens the next step.
 */
abstract class WizardPage implements View.OnClickListener {
	final GettingStarted activity;

	WizardPage(GettingStarted activity) {
		this.activity = activity;
		activity.findViewById(R.id.next).setOnClickListener(this);
	}

	/** Stores the page's choices in the settings. */
	abstract void save(SharedPreferences.Editor editor);

	public void onClick(View v) {
		SharedPreferences.Editor editor = Prefs.prefs.edit();
		save(editor);
		editor.commit();
		GettingStartedStep.updateEnabled();
		activity.openNextStep();
	}

	/** Adds a check box to the page's R.id.options list. */
	CheckBox addCheckBox(String label, boolean checked) {
		CheckBox box = new CheckBox(activity);
		box.setText(label);
		box.setChecked(checked);
		((ViewGroup) activity.findViewById(R.id.options)).addView(box);
		return box;
	}

	/** The trimmed text of a view of the page. */
	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}
}
