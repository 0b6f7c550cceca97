package com.bellator.ActiveLock.data;

/**
 * One mail account: a saved row of the accounts table (id > 0) or a candidate from a mail app.
 * Two accounts are equal when their type and username are.
 */
public class Account2 {
	public long id;
	public MailSource type;
	public int color;
	public String username;
	public String password;
	public boolean checked;

	public Account2(long id, MailSource type, int color, String username, String password, boolean checked) {
		this.id = id;
		this.type = type;
		this.color = color;
		this.username = username;
		this.password = password;
		this.checked = checked;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Account2))
			return false;
		Account2 a = (Account2) o;
		return type == a.type && (username == null ? a.username == null : username.equalsIgnoreCase(a.username));
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + (username == null ? 0 : username.toLowerCase().hashCode());
	}

	@Override
	public String toString() {
		return username;
	}
}
