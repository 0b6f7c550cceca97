package com.shared.config;

/**
 * Stand-in for com.shared.config.ConfigHelper, an outside configuration helper whose code is not
 * in the repo. The app only creates it (Prefs.getHelper) and calls nothing on it.
 */
public class ConfigHelper {
	public ConfigHelper() {
	}
}
