package com.bellator.ActiveLock.data;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Save in the account dialog: stores the new or edited account and shows it checked in the list.
 * "Get from Google" makes it a network account; otherwise it keeps its source (a new one is read
 * from the phone's Gmail). An empty username saves nothing.
 */
public class SaveAccountListener implements DialogInterface.OnClickListener {
	final Accounts activity;
	final EditText usernameEdit;
	final EditText passwordEdit;
	final CheckBox getFromGoogle;
	final Account2 account;

	public SaveAccountListener(Accounts activity, EditText usernameEdit, EditText passwordEdit, CheckBox getFromGoogle,
			Account2 account) {
		this.activity = activity;
		this.usernameEdit = usernameEdit;
		this.passwordEdit = passwordEdit;
		this.getFromGoogle = getFromGoogle;
		this.account = account;
	}

	public void onClick(DialogInterface dialog, int which) {
		String username = usernameEdit.getText().toString().trim();
		if (username.length() == 0)
			return;
		MailSource type = getFromGoogle.isChecked() ? MailSource.get_from_google
				: account != null && account.type != MailSource.get_from_google ? account.type : MailSource.gmail;
		String password = passwordEdit.getText().toString();

		Account2 a = account;
		if (a == null) {
			a = new Account2(0, type, Accounts.colorFor(activity.adapter.getCount()), username, password, true);
			activity.adapter.add(a);
		} else {
			a.type = type;
			a.username = username;
			a.password = password;
			a.checked = true;
		}
		Accounts.saveAccount(a);
		activity.adapter.notifyDataSetChanged();
		activity.updateInstructions();
	}
}
