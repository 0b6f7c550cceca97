package com.bellator.ActiveLock.data;

import java.util.ArrayList;

/**
 * The accounts listed on the accounts screen, in the order they were added; an account equal to
 * one already in the set (same type and username) is not added twice.
 */
public class AccountSet {
	final ArrayList<Account2> accounts = new ArrayList<Account2>();

	public boolean contains(Account2 a) {
		return accounts.contains(a);
	}

	public void add(Account2 a) {
		if (!accounts.contains(a))
			accounts.add(a);
	}

	public AccountList byType(MailSource type) {
		AccountList list = new AccountList();
		for (Account2 a : accounts)
			if (a.type == type)
				list.accounts.add(a);
		return list;
	}

	public ArrayList toList() {
		return new ArrayList<Account2>(accounts);
	}
}
