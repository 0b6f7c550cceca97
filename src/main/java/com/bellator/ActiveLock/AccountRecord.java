package com.bellator.ActiveLock;

/**
 * Shared flag: set while a launch from the widget popup is pending, so the popup stays open.
 */
public class AccountRecord {
	public static boolean keepPopupOpen;
}
