/*
 * Shows a title-less chooser whose rows depend on the FeatureFlag named by the launching intent's
 * action. For owner it lists the flag's launch intents plus an entry for ActiveLock; for email it
 * lists the email apps and hides the tasks and refresh buttons. buildLaunchView inflates one row
 * per intent, tags each row with its intent and sends every click back to onClick. onClick
 * launches the tagged intent, refreshes, opens the tasks popup or does nothing, and then finishes.
 * The activity also finishes itself when paused, so it never stays behind another screen.
 */
package com.bellator.ActiveLock.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.TabList;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskStore;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;

public class LaunchDialog extends Activity implements OnClickListener
{
	/**
	 * Parsed from the intent action in onCreate; onClick passes it to App.launch when a row is
	 * tapped.
	 */
	private FeatureFlag tab;
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("DialogActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Enum.valueOf throws when the action names no constant and when the action is null, so
        // the launching intent must carry a valid flag name.
        tab = FeatureFlag.valueOf(getIntent().getAction());
        switch (tab) {
		case owner:
	        inflater = getLayoutInflater();

			ArrayList<Intent> data = FeatureFlag.launchIntents();
	        // Appended after the launch intents, so ActiveLock's own entry is always the last row;
	        // NEW_TASK is added because the intent is built against the application context rather
	        // than this activity.
	        data.add(new Intent(Prefs.appContext, ActiveLock.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			setContentView(buildLaunchView(this, data, this));
			break;
		case email:
	        inflater = getLayoutInflater();
			TabList emails = new TabList(FeatureFlag.emailApps);
			View view = buildLaunchView(this, emails, this);
			// The email chooser offers only apps, so the buttons wired up in buildLaunchView are
			// hidden again here.
			view.findViewById(R.id.tasks).setVisibility(View.GONE);
			view.findViewById(R.id.refresh).setVisibility(View.GONE);
			setContentView(view);
			break;
		// Any other tab closes the dialog at once without showing content.
		default:
			DebugLog.log("LaunchDialog with unsupported tab! " + tab.toString());
			finish();
			break;
		}
	}

	/**
	 * Static so another activity can reuse it with its own listener. Each row's tag holds its
	 * intent so a click can recover what to launch; icon and label come from the package manager
	 * for the intent's component package.
	 */
	public static View buildLaunchView(Activity activity, ArrayList<Intent> data, OnClickListener listener) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.launcher, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.layout);
		for (Intent intent : data) {
			View row = inflater.inflate(R.layout.launcher_row, null);
			row.setTag(intent);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			TextView label = (TextView) row.findViewById(R.id.label);
			PackageManager pm = activity.getPackageManager();
			
			DebugLog.log("getLaunchDialogView " + intent);
			try {
				// A null component or an unknown package throws here and falls through to the
				// tab-based fallback below.
				ApplicationInfo info = pm.getApplicationInfo(intent.getComponent().getPackageName(), 0);
				icon.setImageDrawable(pm.getApplicationIcon(info));
				label.setText(pm.getApplicationLabel(info));
			}
			catch (Exception e) {
				// The fallback needs a "tab" extra naming a FeatureFlag; if it is missing, valueOf
				// throws and that exception is not caught here.
				FeatureFlag tab = FeatureFlag.valueOf(intent.getStringExtra("tab"));
				icon.setImageResource(tab.iconRes);
				label.setText(tab.label);
			}

			linearLayout.addView(row);

			row.setOnClickListener(listener);
		}
		view.findViewById(R.id.cancel).setOnClickListener(listener);
		view.findViewById(R.id.refresh).setOnClickListener(listener);

		View tasks = view.findViewById(R.id.tasks);
		// The tasks button stays only when the tasks flag is enabled and available and the
		// TaskStore is enabled; otherwise it is removed from the layout.
		if (FeatureFlag.tasks.isEnabled() && FeatureFlag.tasks.isAvailable() && TaskStore.getInstance().enabled)
			tasks.setOnClickListener(listener);
		else
			tasks.setVisibility(View.GONE);

		return view;
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.log("DialogActivity onPause");
		// Leaving the dialog closes it; the isFinishing check skips a second finish when onClick
		// already started one.
		if (!isFinishing())
			finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.log("DialogActivity onResume");
	}

	@Override
	public void onClick(View v) {
		// Cancel falls straight through to finish. Any view whose id matches none of the buttons
		// is treated as a row, and its tag is the intent set in buildLaunchView.
		switch (v.getId()) {
		case R.id.cancel:
			break;
		case R.id.refresh:
			Toast.makeText(this, "Refreshing", Toast.LENGTH_SHORT).show();
			FeatureFlag.owner.refresh();
			break;
		case R.id.tasks:
			startActivity(WidgetUpdateService.createPopupIntent(FeatureFlag.tasks));
			break;
		default:
			App.launch(tab, (Intent) v.getTag());
			break;
		}
		finish();
	}
}
