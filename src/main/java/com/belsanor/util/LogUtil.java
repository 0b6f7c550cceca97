/*
 * Static logging helpers that forward to android.util.Log at debug, info, warn and error levels.
 * Each level has shorter overloads that fill in LOGTAG as the tag and null as the throwable. They
 * all end in one five-argument method per level, which builds the text with buildLogcatString.
 * Debug output depends on the DEBUG constant, while info, warn and error always reach Log.
 */
package com.belsanor.util;

import android.util.Log;

public final class LogUtil {
	// Logging flags, set at compile time.
	public static final boolean TESTING 							= false;
	/**
	 * Gates every debug overload: while this is false, each debug call returns before reaching
	 * Log.d, so debug messages cost only the call itself.
	 */
	public static final boolean DEBUG	 							= false;

	public static final boolean DEBUG_ADITEM 						= false;
	public static final boolean DEBUG_ADSERVERMANAGER 	= false;
	public static final boolean DEBUG_LOCATIONCACHE 		= false;
	public static final boolean DEBUG_MEDIATOR 					= false;
	public static final boolean DEBUG_NETWORKADAPTER 		= false;
	public static final boolean DEBUG_REQUEST 					= false;
	public static final boolean DEBUG_USERDEVICECONTEXT = false;
	public static final boolean DEBUG_USERINTERFACE 		= false;
	
	/**
	 * Default tag used by every overload that takes no tag argument; callers may also pass it
	 * explicitly.
	 */
	public static final String LOGTAG 			= "com.belsanor";
	
	public static final void debug(Class clazz, String method, String msg) {
		debug(LOGTAG, clazz, method, msg);
	}

	public static final void debug(String tag, Class clazz, String method, String msg) {
		debug(tag, clazz, method, msg, null);
	}
	
	public static final void debug(Class clazz, String method, String msg, Throwable th) {
		debug(LOGTAG, clazz, method, msg, th);
	}
	
	/**
	 * Each debug overload ends here, so this one DEBUG check covers them all; a null throwable is
	 * passed on to Log.d as is.
	 */
	public static final void debug(String tag, Class clazz, String method, String msg, Throwable th) {
		// Only output in DEBUG mode
		if (!DEBUG) {
			return;
		}
		
		Log.d(tag, buildLogcatString(clazz, method, msg), th);
	}

	public static final void info(Class clazz, String method, String msg) {
		info(LOGTAG, clazz, method, msg, null);
	}

	public static final void info(String tag, Class clazz, String method, String msg) {
		info(tag, clazz, method, msg, null);
	}
	
	public static final void info(Class clazz, String method, String msg, Throwable th) {
		info(LOGTAG, clazz, method, msg, th);
	}
	
	/**
	 * Unlike debug, this level has no flag check, so calls always produce logcat output, with or
	 * without a throwable.
	 */
	public static final void info(String tag, Class clazz, String method, String msg, Throwable th) {
		Log.i(tag, buildLogcatString(clazz, method, msg), th);
	}
	
	public static final void warn(Class clazz, String method, String msg) {
		warn(LOGTAG, clazz, method, msg, null);
	}

	public static final void warn(String tag, Class clazz, String method, String msg) {
		warn(tag, clazz, method, msg, null);
	}
	
	public static final void warn(Class clazz, String method, String msg, Throwable th) {
		warn(LOGTAG, clazz, method, msg, th);
	}
	
	public static final void warn(String tag, Class clazz, String method, String msg, Throwable th) {
		Log.w(tag, buildLogcatString(clazz, method, msg), th);
	}
	
	public static final void error(Class clazz, String method, String msg) {
		error(LOGTAG, clazz, method, msg, null);
	}

	public static final void error(String tag, Class clazz, String method, String msg) {
		error(tag, clazz, method, msg, null);
	}
	
	public static final void error(Class clazz, String method, String msg, Throwable th) {
		error(LOGTAG, clazz, method, msg, th);
	}
	
	public static final void error(String tag, Class clazz, String method, String msg, Throwable th) {
		Log.e(tag, buildLogcatString(clazz, method, msg), th);
	}
	
	/**
	 * The logged text is the message alone, so a null message yields an empty string rather than
	 * "null".
	 */
	protected static final String buildLogcatString(Class clazz, String method, String msg) {
		StringBuilder result = new StringBuilder();
		
		if (msg != null) {
			if (result.length() > 0) {
				result.append("; ");
			}

			result.append(msg);
		}
		
		return result.toString();
	}
}
