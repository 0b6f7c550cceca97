package com.bellator.ActiveLock;

import com.bellator.ExecAssist.R;

/**
 * The Getting Started wizard's steps, in order. The name travels as the intent action. A step that
 * belongs to a tab is shown only while that tab is turned on.
 */
public enum GettingStartedStep {
	Tabs(R.layout.gs_tabs, "Choose Tabs", null),
	Email(R.layout.gs_email, "Email Accounts", FeatureFlag.email),
	Reader(R.layout.gs_reader, "Google Reader", FeatureFlag.feeds),
	Twitter(R.layout.gs_twitter, "Twitter", FeatureFlag.tweets),
	Facebook(R.layout.gs_facebook, "Facebook", FeatureFlag.fb),
	Tasks(R.layout.gs_tasks, "Tasks", FeatureFlag.tasks),
	Summary(R.layout.gs_summary, "Summary Tab", FeatureFlag.owner),
	Mode(R.layout.gs_mode, "Lock Screen", null),
	IfFound(R.layout.gs_if_found, "If Found", null),
	Warning(R.layout.gs_warning, "Warning", null),
	Tips(R.layout.gs_tips, "Tips", null);

	public boolean enabled;
	public final int layout;
	public final String title;
	final FeatureFlag tab;

	GettingStartedStep(int layout, String title, FeatureFlag tab) {
		this.layout = layout;
		this.title = title;
		this.tab = tab;
		enabled = tab == null || tab.isEnabled();
	}

	/** Shows the steps of the tabs that are on and skips the others. */
	static void updateEnabled() {
		for (GettingStartedStep step : values())
			step.enabled = step.tab == null || step.tab.isEnabled();
	}
}
