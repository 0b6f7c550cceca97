package com.belsanor;

import java.util.List;

/**
 * To get an asynchronous update when a {@link Mediator} received {@link SmartContext}s,
 * implement this part of an observable pattern.
 * 
 */
public interface Mediator$MediatorListener {
	/**
	 * Registered through Mediator.addListener and removed through removeListener.
	 */
	public void onSmartContextReceived(List contexts);
	public void onSmartContextRequestFailed();
}
