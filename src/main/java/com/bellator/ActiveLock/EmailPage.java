package com.bellator.ActiveLock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.bellator.ActiveLock.data.Accounts;
import com.bellator.ExecAssist.R;

/**
 * Email step: Manage accounts opens the accounts screen, where the found accounts are checked
 * or added.
 */
public class EmailPage extends WizardPage {

	public EmailPage(GettingStarted wizard) {
		super(wizard);
		wizard.findViewById(R.id.manage_accounts).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, Accounts.class));
			}
		});
	}

	@Override
	void save(SharedPreferences.Editor editor) {
	}
}
