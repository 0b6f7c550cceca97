package com.bellator.ActiveLock.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The accounts of one mail source. contains tells whether an address is among them, whatever the
 * other account's source.
 */
public class AccountList implements Iterable<Account2> {
	final ArrayList<Account2> accounts = new ArrayList<Account2>();

	public boolean contains(Account2 a) {
		for (Account2 b : accounts)
			if (b.username != null && b.username.equalsIgnoreCase(a.username))
				return true;
		return false;
	}

	public Iterator<Account2> iterator() {
		return accounts.iterator();
	}
}
