/*
 * A process-wide singleton owns ad fetching and the cached ad. Construction initializes
 * UserDeviceContext, starts LocationProvider and loads the last ad from the private file
 * "sensedkcache". requestAdIfListening starts a background request thread only when a listener is
 * registered and no request is in progress. requestAdItem fetches through HttpClientUriRequest,
 * retrying when there is no result, then posts each ad to the handler and overwrites the cache
 * file. Three separate locks guard the in-memory item, the listener set and the cache file.
 */
package com.belsanor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belsanor.util.LogUtil;
import com.belsanor.util.TheUncaughtExceptionHandler;
import com.thehttpclient.HttpClientUriRequest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

final class AdServerManager {
	
	public interface AdServerManagerListener {

		public abstract void onAdItemReceived(AdItem adItem);
		public abstract void onAdRequestFailed();

	}
	
	/**
	 * Set true when a request thread starts; while it is true, startRequestThread starts no other
	 * thread.
	 */
	boolean requesting = false;
	
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context and
	 * apikey.
	 */
	private static AdServerManager instance = null;
	private AdItem cachedItem = null;
	private final Object itemLock = new Object();
	
	final HashSet listeners = new HashSet();
	final Object listenerLock = new Object();
	/**
	 * A Handler created in a field initializer is bound to the Looper of the thread that first
	 * calls getInstance, so that thread needs a Looper.
	 */
	final Handler handler = new AdMessageHandler(this);
	private final Object cacheLock = new Object();
	
	protected static final synchronized AdServerManager getInstance(Context context, String apikey) {
		
		if (instance==null) {
			instance = new AdServerManager(context,apikey);
		}
		
		return instance;
		
	}	
	
	// Only one listener is kept at a time; a new one replaces the old one
	protected final void addListener(AdServerManagerListener listener) {		
		
		synchronized (listenerLock) {			

			// Adding the listener that is already registered changes nothing.
			if (listeners.contains(listener))
			{
				return;
			}
			
			listeners.clear();
			listeners.add(listener);									
			
		}
		
		if (listeners.size()>1)
		{
			throw new RuntimeException("Adding a listener");
		}
		
	}
	
	protected final void removeListener(AdServerManagerListener listener) {		
		
		synchronized (listenerLock) {			
			
			listeners.remove(listener);
			
		}
		
	}	
	
	private AdServerManager(Context context, String apikey) {
		
		LogUtil.debug(getClass(), "constructor", "AdServerManager gets " + context.toString() + " " + apikey);
			
		try {
		
			// A failure here is only logged; construction goes on without an initialized device
			// context.
			UserDeviceContext.initialize(context,apikey);
		
		}
		catch (Exception e) {
			
			LogUtil.error(AdServerManager.class, "constructor", e.getMessage(),e);
			
		}
		
		LocationProvider.start(context);		
		
		AdItem item = readAdItemFromCache(context);
		
		if (item!=null) {
			
			setCachedItem(item);			
			
		}
		
	}	
	
	public final AdItem getAdItem()
	{
		synchronized (itemLock) {
			
			return cachedItem;
			
		}
	}
	
	private final void setCachedItem(AdItem newAdItem)
	{
		// A null item is ignored, so once an item is cached, cachedItem never goes back to null.
		if (newAdItem!=null) {
			
			synchronized (itemLock) {
				
				cachedItem = newAdItem;
				
			}		
			
		}
			
	}
	
	private final AdItem readAdItemFromCache(Context context) {		
		
		AdItem adItem = null;
		
		synchronized (cacheLock) {				
			
			FileInputStream inputStream = null;
			
			try {				
				
				// A missing file is the normal first-run case and quietly gives null; an expired
				// or unreadable entry also gives null through createFromInputStream.
				inputStream = context.openFileInput("sensedkcache");
				adItem = AdItem.createFromInputStream(inputStream);
				
			}
			catch (FileNotFoundException fnfe) {
				adItem = null;
			}
			catch (IOException ioe) {
				
				LogUtil.error(AdServerManager.class, "readAdItemFromCache", "Error reading from cache.", ioe);
				adItem = null;
				
			}
			finally {
				
				if (inputStream!=null) {
					try {
						inputStream.close();
					}
					catch (IOException e) {										
					}				
				}
				
			}
		}	
		
		return adItem;		
		
	}
	
	private final void writeAdItemToCache(Context context, AdItem item) {		
		
		if (item==null)
		{
			return;
		}
		
		synchronized (cacheLock) {				
			
			try {				
				
				// MODE_PRIVATE without append replaces any earlier cache contents; write errors
				// are only logged.
				FileOutputStream outputStream = context.openFileOutput("sensedkcache", Context.MODE_PRIVATE);
				
				item.printToOutputStream(outputStream);
				
				outputStream.flush();
				
				outputStream.close();
				
			}
			catch (Exception ioe) {
				
				LogUtil.error("com.belsanor", AdServerManager.class, "writeAdItemToCache", "Error writing to cache.", ioe);
				
			}
		}	
		
	}	
	
	
	
	protected final synchronized void requestAdIfListening(Context context) {
			
		synchronized (listenerLock) {			

			// With no listener registered, no request is made at all.
			if (listeners.size()<=0)
			{
				return;
			}
			
		}
		
		startRequestThread(context);		
		
	}
	
	
	private final synchronized void startRequestThread(Context context) {
		
		// The flag is checked and set under this object's monitor, so two callers cannot both
		// start a thread.
		if (!requesting) {
			
			requesting = true;
			
			Thread t = new Thread(new AdRequestRunnable(this,context));			
			t.setName("AdRequestThread");
			t.setUncaughtExceptionHandler(new TheUncaughtExceptionHandler());
			t.start();
			
		}
		
	}		
	
	// Retries the request until an item arrives or the tries run out
	private final boolean requestAdItem(Context context, int tries) {
		
		// Each null result or IOException spends one try: requestAdItem(context, 3) with three
		// null responses recurses with 2, 1, then 0 and returns false.
		if (tries<=0) {
			
			return false;
			
		}		
		
		try {
			
			AdRequestCallable requestCallable = new AdRequestCallable(this,new UserDeviceContext(context));
			AdItem adItem = (AdItem)HttpClientUriRequest.startRequest(requestCallable, "com.belsanor");
			
			if (adItem!=null) {
				// Message code 10 carries the ad as obj to AdMessageHandler on the handler's
				// thread; the cache file is written here but cachedItem is not updated.
				handler.sendMessage(Message.obtain(handler, 10, adItem));
				this.writeAdItemToCache(context, adItem);
				return true;
			}
			else {
				return requestAdItem(context, tries-1);
			}
			
		}
		catch (IOException ioe) {
			
			LogUtil.error(getClass(), "requestAdItem", "Error in request", ioe);
			
			return requestAdItem(context, tries-1);
			
		}				
		
	}
	
}
