package com.bellator.ActiveLock;

/**
 * Licence settings: the salt of the licence store's obfuscation, the results the licence tasks
 * send to their handler (message what), and the T store (ARM) app id.
 */
public class LicenseConfig {
	static final byte[] SALT = { -100, -116, 68, -20, 2, 33, -26, -62, -76, -63, -56, 106, -35, -120,
		-113, -60, -8, 118, 102, -76 };

	/** The store says this install is not licensed (also: the demo expired). */
	public static final int NOT_LICENSED = 0;
	public static final int LICENSED = 1;
	/** No answer (service or network missing): check again later. */
	public static final int RETRY = 2;

	/**
	 * The app's id in the T store, checked by the ARM service. Not in the code: taken as the one
	 * before the Tasks add-on's product id (0000060522, Prefs.openAddonMarket).
	 */
	static final String ARM_APP_ID = "0000060521";
}
