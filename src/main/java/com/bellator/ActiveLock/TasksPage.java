package com.bellator.ActiveLock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskStore;
import com.bellator.ExecAssist.R;

/**
 * Tasks step: where the tasks come from. While the store's add-on is missing or too old, a button
 * opens its store page; the wizard's receiver notices the install (GettingStarted unregisters it).
 */
public class TasksPage extends WizardPage {
	RadioGroup sources;
	View install;

	public TasksPage(GettingStarted wizard) {
		super(wizard);
		sources = (RadioGroup) wizard.findViewById(R.id.task_source);
		for (TaskStore store : TaskStore.values()) {
			RadioButton button = new RadioButton(wizard);
			button.setText(store.displayName);
			// ids are the ordinals plus one
			button.setId(store.ordinal() + 1);
			sources.addView(button);
		}
		sources.check(TaskStore.getInstance().ordinal() + 1);
		install = wizard.findViewById(R.id.install_addon);
		install.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean first = activity.receiver == null;
				if (first)
					activity.receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							DebugLog.log("package added " + intent.getData());
							showInstall();
							FeatureFlag.tasks.refresh();
						}
					};
				Prefs.openAddonMarket(activity, first ? activity.receiver : null);
			}
		});
		showInstall();
	}

	/** The install button shows while the chosen store can't be used. */
	void showInstall() {
		TaskStore.refresh();
		install.setVisibility(TaskStore.getInstance().enabled ? View.GONE : View.VISIBLE);
	}

	@Override
	void save(SharedPreferences.Editor editor) {
		editor.putString("task_provider", TaskStore.values()[sources.getCheckedRadioButtonId() - 1].toString());
	}
}
