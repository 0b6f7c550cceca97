package com.bellator.ActiveLock.data;

/**
 * The provider's tables; the ordinal is the UriMatcher code of the table's path.
 */
public enum GettingStartedStep {
	EMAIL("email"), EVENTS("events"), WIDGETS("mywidgets"), CALENDARS("calendars"), ACCOUNTS("accounts"),
	FEEDS("feeds"), SMS("sms");

	public final String tableName;

	GettingStartedStep(String tableName) {
		this.tableName = tableName;
	}
}
