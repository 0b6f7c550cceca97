package com.belsanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.belsanor.networks.NetworkAdapter;
import com.belsanor.util.LogUtil;
import com.belsanor.util.TheUncaughtExceptionHandler;
import com.thehttpclient.HttpClientUriRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Mediator requests the {@link SmartContext}s and reports the resulting Ad events
 * of all {@link AswAdLayout}s.
 * 
 */
final class Mediator {

//Singleton------------------------------------------------------
	private static Mediator instance = null;
	
	/**
	 * This method always returns. After first call {@link #requestIfDue(Context)} to start a request.
	 */
	public static final synchronized Mediator getInstance(Context context, String apiKey) {
		// Later calls return the first instance and ignore their own context and apiKey.
		if (Mediator.instance == null) {
			Mediator.instance = new Mediator(context, apiKey);
		}
		
		return instance;
	}
//Singleton------------------------------------------------------	

	
	/** The last received {@link SmartContext}s. */
	ArrayList cachedContexts = null;
	
	/**
	 * Guards cachedContexts when it is read through getSmartContexts.
	 */
	final Object contextsLock = new Object();
	
	public boolean invalidApiKey = false; 
	
	/** Time of the last request, used by {@link #isRequestDue(long)}. */
	long lastRequestTime = 0;
	
	boolean requestInProgress = false;
	
	private HashMap storedApiKeys = null;
	
	final HashSet listeners = new HashSet();
	
	final Object listenersLock = new Object();

	
	/**
	 * The IDs of the networks this mediator can talk to.
	 */
	private final Set networkIds;
	
	/**
	 * Receives the results posted by the request thread as message 10.
	 */
	final Handler handler = new HandlerCallback(this);
	
	/**
	 * This private constructor allows only the {@link #getInstance(Context, String)} method to initiate this object.
	 */
	private Mediator(Context context, String apiKey) {
		try {
			// A failure to set up UserDeviceContext is logged, and construction goes on.
			UserDeviceContext.initialize(context, apiKey);
		} catch (Exception e) {
			LogUtil.error("com.belsanor", getClass(), "contructor", e.getMessage(), e);
		}
		
		LocationProvider.initialize(context);
		
		networkIds = NetworkAdapter.getExisting();
		
		// Restore the stored network api keys from the shared preferences
		SharedPreferences shared = context.getSharedPreferences("belsanor-keys", Context.MODE_PRIVATE);
		Map storedPrefs = shared.getAll();
		
		LogUtil.debug("com.belsanor", getClass(), "constructor", "ALL:" + storedPrefs.toString());
		
		// If the preferences are empty, storedApiKeys stays null until a request saves keys, and
		// getStoredContexts returns an empty list.
		if (storedPrefs != null && storedPrefs.size() > 0) {
			storedApiKeys = new HashMap(networkIds.size(), 1);
			
			// Restores keys only for networks known to NetworkAdapter. Each key is stored under
			// its network ID as a decimal string.
			for (int networkId : (Set<Integer>) networkIds) {
				String apikey = shared.getString(String.valueOf(networkId), null);
				
				LogUtil.debug("com.belsanor", getClass(), "constructor", "networkID:" + networkId + "\t" + apikey);
				if (apikey != null)
					storedApiKeys.put(networkId, apikey);
				else
					LogUtil.debug("com.belsanor", getClass(), "constructor", "NULL for network " + networkId);
			}// for
			
			LogUtil.debug("com.belsanor", getClass(), "constructor", "apikeys " + storedApiKeys.toString());
		} // if
	}	// constructor
	
//collection of listeners--------------------------------------------------------
	
	/**
	 * To get an asynchronous update when a {@link Mediator} received {@link SmartContext}s,
	 * implement this part of an observable pattern.
	 * 
	 */
	public interface MediatorListener {
		/**
		 * Registered through Mediator.addListener and removed through removeListener.
		 */
		public void onSmartContextReceived(List contexts);
		public void onSmartContextRequestFailed();
	}
	
	/**
	 * Register with this method if you want to receive the same updates as the mediator gets.
	 */
	public final void addListener(MediatorListener listener) {
		synchronized (listenersLock) {	
			listeners.add(listener);
		}
	}
	
	/**
	 * De-Register with this method if you don't anymore want to receive updates of this mediator.
	 */
	public final void removeListener(MediatorListener listener) {
		synchronized (listenersLock) {			
			listeners.remove(listener);
		}
	}
		
//Mediator---------------------------------------------------------------------
	
	public final List getSmartContexts() {
		synchronized (contextsLock) {
			// Returns a shallow copy that shares the SmartContext objects, or null before the
			// first response.
			return copyContexts(cachedContexts);
		}
	}
	
	public final List getStoredContexts() {
		ArrayList storedContexts = new ArrayList<SmartContext>(networkIds.size());
		
		// Never returns null. Returns an empty list when no keys are stored.
		if (storedApiKeys == null || storedApiKeys.size() == 0)
			return storedContexts;
		
		for (int networkId : (Set<Integer>) networkIds) {
			String apikey = (String)storedApiKeys.get(networkId);
			if (apikey != null)
				storedContexts.add(new SmartContext(networkId, apikey));
		}
		
		return storedContexts;
	}
	
	private final ArrayList copyContexts(ArrayList contexts) {
		if (contexts == null)
			return null;
		
		ArrayList listCopy = new ArrayList(contexts.size());
		
		for (Iterator it = contexts.iterator(); it.hasNext(); ) {
			SmartContext smartContext = (SmartContext) it.next();
			listCopy.add(smartContext);
		}
		
		return listCopy;
	}
	
	/**
	 * Nothing starts while a request is in progress or while no listener is registered.
	 */
	public final synchronized void requestIfDue(Context context) {
		// If no listeners are in place, we don't start the request thread.
		if (requestInProgress)
			return;
		synchronized (listenersLock) {
			if (listeners.size() <= 0)
			return;
		}
		long now = System.currentTimeMillis();
		
		
		boolean requestDue = false;
		
		requestDue |= isRequestDue(now);
		
		if (requestDue) {
			requestInProgress = true;
			// The request runs on its own thread and receives now as its request time.
			Thread thread = new Thread( new RequestRunnable(this, context, now) );
			thread.setName("Mediator [Request]");
			thread.setUncaughtExceptionHandler( new TheUncaughtExceptionHandler() );
			thread.start();
		}
	}	//requestIfDue

	/**
	 * Makes at most numberOfRetries attempts, recursing once per null result or IOException.
	 * Example: 3 allows three attempts. A value of 0 or less returns false without sending
	 * anything.
	 */
	boolean requestWithRetries(Context context, int numberOfRetries) {
		if (numberOfRetries > 0 ) {
				try {
					AdRequest2 request = new AdRequest2(new UserDeviceContext(context), networkIds);
					ArrayList scs = (ArrayList) HttpClientUriRequest.startRequest(request, "com.belsanor");
					
					// Overwritten on every attempt, so the last attempt decides.
					invalidApiKey = request.invalidApiKey;
					
					if (scs != null) {
						// Generate message (what = 10) and send it to the handler
						handler.sendMessage( Message.obtain(handler, 10, scs) );
						
						SharedPreferences.Editor editor = context.getSharedPreferences("belsanor-keys", Context.MODE_PRIVATE).edit();
						
						for (Iterator it = scs.iterator(); it.hasNext(); ) {
							SmartContext smartContext = (SmartContext) it.next();
							LogUtil.debug("com.belsanor", getClass(), "requestSmartAdContext", ">>>>> "+ smartContext.getNetworkId() + "\t" + smartContext.getNetworkApikey());
							// Each network's key is saved under its ID, so getStoredContexts can
							// rebuild contexts after a later request fails.
							editor.putString( String.valueOf(smartContext.getNetworkId()), smartContext.getNetworkApikey() );
							if (storedApiKeys == null)
								storedApiKeys = new HashMap(networkIds.size(), 1);
							storedApiKeys.put(smartContext.getNetworkId(), smartContext.getNetworkApikey());
						}
						editor.commit();
						
						return true;
					} // if
					else {
						return requestWithRetries(context, numberOfRetries-1);
					}
				} catch (IOException e) {
					LogUtil.error("com.belsanor", getClass(), "requestSmartAdContext", "Error in request", e);
					
					return requestWithRetries(context, numberOfRetries-1);
				}
		} // if retry-count>0
		return false;
	}	//requestWithRetries
	
	/**
	 * A request is due when nothing is cached, or when 20*60*1000 = 1,200,000 ms have passed since
	 * lastRequestTime.
	 */
	protected final boolean isRequestDue(long now) {
		boolean requestDue = false;
		
		// If no context is there we request, regardless of last request time.
		boolean isReady = cachedContexts != null && cachedContexts.size() > 0;
		requestDue |= !isReady;
		
		if (isReady) {
			// If twenty minutes elapsed
			requestDue |= (now - lastRequestTime) >= 20*60*1000;
		}
		return requestDue;
	}
	
	/**
	 * Reports an event without a duration.
	 */
	protected final void reportEvent(SmartContext sc, String eventname) {
		reportEventWithDuration(sc, eventname, 0);
	}
	
	protected final void reportEventWithDuration(SmartContext sc, String eventname, long durationMillis) {
		// Each event gets its own non-daemon thread, so pending reports can keep the process
		// alive.
		Thread thread = new Thread(new EventRunnable(this, eventname, sc, durationMillis));
		thread.setDaemon(false);
		thread.setUncaughtExceptionHandler(new TheUncaughtExceptionHandler());
		thread.start();
	}	//reportEvent

	
}
