package com.bellator.ActiveLock.data;

import android.content.Context;

/** An account of the POP/IMAP add-on: its id there, and whether it is not yet saved here. */
public class MailProviderAccount {
	public boolean isNew = true;
	public String accountId;

	public MailProviderAccount(Context context, String accountId) {
		this.accountId = accountId;
	}
}
