package com.bellator.ActiveLock.data;

/** Result of a mail app's broadcast. */
public enum MailStatus {
	ok, error
}
