/*
 * Runs the accounts screen's loading in two steps: on a background thread it first copies the
 * add-on's accounts in and then reads the full list. Back on the UI thread it installs a
 * RowAdapter on the activity's list and refreshes the instructions. Each row edits its Account2 in
 * memory: the check box sets checked, a tap on the name opens the account and the colour button
 * sets the colour and redraws.
 */
package com.bellator.ActiveLock.data;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;

/**
 * Reads the accounts screen's list away from the UI thread (after copying in the POP/IMAP add-on's
 * accounts), then shows it.
 */
public class LoadAccountsTask extends AsyncTask<Void, Void, ArrayList> {
	final Accounts activity;

	public LoadAccountsTask(Accounts activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList doInBackground(Void... params) {
		// Sync must run before load so add-on accounts added since the last visit appear in this
		// list.
		activity.syncAccounts();
		return activity.loadAccounts();
	}

	@Override
	protected void onPostExecute(ArrayList accounts) {
		DebugLog.log("accounts loaded " + accounts.size());
		// onPostExecute runs on the UI thread, so the adapter and list can be touched here.
		activity.adapter = new RowAdapter(activity, accounts);
		activity.accountList.setAdapter(activity.adapter);
		activity.updateInstructions();
	}

	/** One row per account: check box, name (tap to edit) and colour button. */
	static class RowAdapter extends ArrayAdapter<Account2> {
		final Accounts activity;

		RowAdapter(Accounts activity, ArrayList<Account2> accounts) {
			super(activity, R.layout.account, accounts);
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView
					: activity.getLayoutInflater().inflate(R.layout.account, parent, false);
			final Account2 a = getItem(position);
			CheckBox check = (CheckBox) v.findViewById(R.id.checked);
			// Recycled rows still carry the previous account's listener; clearing it first keeps
			// setChecked from writing this row's state into that other account.
			check.setOnCheckedChangeListener(null);
			check.setChecked(a.checked);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					a.checked = isChecked;
				}
			});
			TextView name = (TextView) v.findViewById(R.id.name);
			name.setText(a.username);
			name.setTextColor(a.color);
			name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Add-on accounts are opened by username in the add-on; every other kind opens
					// the edit dialog.
					if (a.type == MailSource.mail_provider)
						activity.openMailAccount(a.username);
					else
						activity.editAccount(a);
				}
			});
			View color = v.findViewById(R.id.color);
			color.setBackgroundColor(a.color);
			color.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Accounts.showColorPicker(activity, new OnColorSelectedListener() {
						public void onColorSelected(int c) {
							a.color = c;
							// Redraws the rows so the name text and colour button show the new
							// colour.
							notifyDataSetChanged();
						}
					});
				}
			});
			return v;
		}
	}
}
