package com.bellator.ActiveLock.data;

/**
 * Where an email account's mail comes from; count is the number of saved accounts of each kind.
 * colorStart is the first colour index new accounts of the kind take.
 */
public enum MailSource {
	get_from_google(0), mail_provider(4), gmail(1), td(2), k9(3), ee(5);

	public int count;
	public final int colorStart;

	MailSource(int colorStart) {
		this.colorStart = colorStart;
	}
}
