/*
 * Logs each uncaught throwable with LogUtil.error, under the default tag and at error level.
 */
package com.belsanor.util;

public final class TheUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	public final void uncaughtException(Thread thread, Throwable th) {
		LogUtil.error(th.getClass(), thread.getName(), "Uncaught Error", th);
	}
}
