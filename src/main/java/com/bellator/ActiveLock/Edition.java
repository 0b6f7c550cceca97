package com.bellator.ActiveLock;

/**
 * The store edition the app is built for; ActiveLock.edition holds the one in use.
 */
public enum Edition {
	google, demo, none, andappstore, ubinuri, vcast, amazon
}
