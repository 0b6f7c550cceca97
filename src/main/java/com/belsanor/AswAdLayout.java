package com.belsanor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belsanor.networks.NetworkAdapter;
import com.belsanor.networks.NetworkAdapter.WrappedAdView;
import com.belsanor.util.DensityUtil;
import com.belsanor.util.LogUtil;

import java.util.List;
import java.util.Timer;

/**
 * A frame layout that shows the ad view of one network at a time, walks through the Smart Contexts
 * from the Mediator, and moves on to the next one whenever a network fails.
 */
public class AswAdLayout extends FrameLayout {

	public static final String SDK_VERSION = "1";
	public static final String SDK = "SenseMediator";
	
	public static String testApiKey = null;
	
	private String apikey = null;
	private AswAdListener listener = null;
	
	private final AdapterListener networkAdapterListener = new AdapterListener(this);
	final Mediator mediator;
	private final MediatorCallbacks mediatorListener = new MediatorCallbacks(this);
	
	/** The ad networks that we can call. */
	private List smartContexts = null;
	
	/** Next index in {@link #smartContexts} to call in case of failure. */	
	private int nextSmartContextIndex = 0;
	
	/** If nextSmartContextIndex loops through the whole list of Smart Contexts, we count the possible iterations here to cut-off after 5 loops. */
	private int smartContextsIterations = 0;
	/**
	 * Guards smartContexts, nextSmartContextIndex and smartContextsIterations together, since
	 * mediator callbacks replace the list while nextSmartContext advances through it.
	 */
	private final Object smartContextsLock = new Object();
	
	private AttributeSet attrs = null;
	private Activity activity = null;
	private long lastNetworkRequestStarted = 0;
	
	private Timer rescheduleTimer = null;
	private SmartContext lastSuccessfulSmartContext = null;
	
/**
 * Throws a RuntimeException if the manifest has no com.sensenetworks.apikey meta-data, or if the
 * key contains "sense" in any case and testApiKey is not set. A missing metaData bundle ends in
 * the same exception.
 */
public AswAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;

		// get Ad-network keys
		try {
	        String packageName = context.getPackageName();
	        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	        Bundle aBundle = ai.metaData;
	        apikey = aBundle.getString("com.sensenetworks.apikey");
			// A key containing "sense" is replaced by testApiKey, so testApiKey must be set before
			// the layout is built.
			if (apikey == null)
				throw new Exception("NO API KEY");
			else if (apikey.toLowerCase().indexOf("sense")>-1) {
				if (testApiKey == null)
					throw new Exception("NO REAL API KEY");
				else
					apikey = testApiKey;
			}
		} catch (Exception e) {
			throw new RuntimeException("com.sensenetworks.apikey not found in the AndroidManifest.xml.\n" +
					"Please define your API key in the AndroidManifest.xml file!");
		}
		

		// M2M client portion 
		if (apikey != null) {
			// The Mediator is a process-wide singleton, so the key of the first layout built is
			// used for all later ones.
			mediator = Mediator.getInstance(context, apikey);
			mediator.addListener(mediatorListener);
			// requestIfDue does nothing without a registered listener, so the listener has to be
			// added first.
			if (mediator.isRequestDue(System.currentTimeMillis())) {	// Request smart contexts if a request is due
				mediator.requestIfDue(getContext());
			}
		} else {
			mediator = null;
			LogUtil.error(getClass(), "Constructor", "com.sensenetworks.apikey not found in the AndroidManifest.xml.\nPlease define your API key in the AndroidManifest.xml file!");
		}
		
		// Put a placeholder view onto us as long as no ad view was added.
		if (getChildCount() == 0) {
			// Reserves 52 dip of height until an ad view arrives. loadAdapterView removes it
			// through removeAllViews.
			TextView bogusChild = new TextView(getContext());
			bogusChild.setHeight(DensityUtil.dipToPixel(52));
			bogusChild.setWidth( DensityUtil.dipToPixel(1) );
			addView(bogusChild);
		}
		
		
		// Use the context as the Activity if it is one
		if (context instanceof Activity) {
			// Loads the first adapter view, and any cached Smart Contexts, as soon as an Activity
			// is known.
			this.setActivity( (Activity) context );
		}
	}

	public AswAdLayout(Activity activ) {
		this(activ, null);
		// Has no effect if the constructor already set this activity, because setActivity ignores
		// every call after the first.
		this.setActivity(activ);	
	}

	
	/**
	 * Sets the activity used for creating the ad views.
	 * Only the first call has an effect; later calls are ignored.
	 */
	public final synchronized void setActivity(Activity activ) {
		if (this.activity == null) {
			this.activity = activ;
			
			// Shows network 100 before any Smart Context has been received.
			loadAdapterView(new SmartContext(100, "NotImportant/ ReadFromAndroidManifest.xml"), false);
			
			if (mediator != null) {
				// getSmartContexts returns a copy, so this layout never holds the Mediator's
				// cached list itself.
				List smartContexts = mediator.getSmartContexts();
				
				if (smartContexts != null) {
					onSmartContextsReceived(smartContexts);
				}
			}

		}
	}
	
	/**
	 * Replaces the current Smart Contexts and starts with the first of them.
	 */
	final void onSmartContextsReceived(List contexts) {
		synchronized (smartContextsLock) {
			// Resetting the index and the loop count gives every new list its own limit of five
			// rounds.
			smartContexts = contexts;
			nextSmartContextIndex = 0;
			smartContextsIterations = 0;
		}
		
		nextSmartContext();
	}
	
	/**
	 * If there is currently no Smart Context available, this method returns 0;
	 */
	public int getNumberOfAdNetworks() {
		return smartContexts == null ? 0 : smartContexts.size();
	}
	
	public int getNextAdNetworkIndex() {
		return nextSmartContextIndex;
	}
	
	public boolean hasInvalidAPIKey() {
		return mediator != null ? mediator.invalidApiKey : false;
	}
	
	/**
	 * Loads the ad view of the next Smart Context.
	 */
	public final void nextSmartContext() {
		// The context is picked under the lock but loaded outside it, because loading calls back
		// into this method when a network has no adapter.
		SmartContext smartContext = null;
		
		// Get the next Smart Context
		synchronized (smartContextsLock) {
			if (smartContexts == null)
				return;
				
			// Each wrap to index 0 counts one round. On the fifth wrap nothing more is loaded
			// until new contexts arrive. Example: with 3 contexts, at most 15 loads are tried.
			if (nextSmartContextIndex >= smartContexts.size()) {
				
				nextSmartContextIndex = 0;
				smartContextsIterations++;
				
				if (smartContextsIterations >= 5) {				// If we looped through 5 times and still had no success, we finish.
					return;
				}
			}

			// With an empty list nothing is loaded, and every call counts one more round.
			if (smartContexts.size() > nextSmartContextIndex)
				smartContext = (SmartContext) smartContexts.get(nextSmartContextIndex);
			nextSmartContextIndex++;
		}
		
		// Call this Smart Context
		if (smartContext != null) {
			loadAdapterView(smartContext);
		} else {
			LogUtil.debug("com.belsanor", getClass(), "nextSmartContext", "NO SMART CONTEXT");
		}
	}	//nextSmartContext
	
	private final void loadAdapterView(SmartContext smartContext) {
		loadAdapterView(smartContext, true);
	}
	
	/**
	 * Replaces the child views with the ad view of the network of the given Smart Context.
	 * If no adapter exists for that network, the next Smart Context is tried.
	 */
	private final void loadAdapterView(SmartContext smartContext, boolean load) {
		LogUtil.debug("com.belsanor", getClass(), "loadAdapterView", "!!!!>>>>>>> Loading view with SmartContext: " + smartContext.toString());
		
		// Get AdapterView
		NetworkAdapter networkAdapter = NetworkAdapter.createNetworkAdapter(smartContext.getNetworkId());
		// A network ID with no adapter is skipped by moving straight on to the next Smart Context.
		if (networkAdapter != null) {
			networkAdapter.setListener(networkAdapterListener);
			
			try {
				WrappedAdView adView = networkAdapter.createAdView(activity, getContext(), attrs, smartContext);
				View view_adView = adView.getAdView();
				
				// The old children are hidden and removed before the new view is added.
				// onAdViewShown runs only after the view is attached.
				changeInternalViewVisibility(View.GONE);
				removeAllViews();
				addView(view_adView);
				adView.onAdViewShown();
				
				// Start time for the durations reported with adrecv and adreqfail.
				lastNetworkRequestStarted = System.currentTimeMillis();
			} catch (Exception e) {
				// An exception here is logged and, as with no adapter, moves on to the next Smart Context.
				LogUtil.debug("com.belsanor", getClass(), "loadAdapterView", ">>>>>>>>>>>>>>>>> %%%%%%% " + e.toString());
				nextSmartContext();
			}
		} else {
			nextSmartContext();
		}
	}	//loadAdapterView
	
	/**
	 * Called by mediator when we couldn't request a Smart Context. So we try a follow up.
	 */
	final void onSmartContextsRequestFailed() {
		// Cancels any pending follow-up, so at most one retry timer is waiting.
		if (rescheduleTimer != null) {
			rescheduleTimer.cancel();
			rescheduleTimer.purge();
		}
		
		/*
		 * Use the contexts stored from an earlier request if there are any,
		 * otherwise try again later.
		 */
		List contexts = mediator != null ? mediator.getStoredContexts() : null;
		
		// getStoredContexts returns an empty list rather than null. With a mediator, even an empty
		// list goes to onSmartContextsReceived and no timer is scheduled.
		if (contexts != null) {
			onSmartContextsReceived(contexts);
		} else {
			rescheduleTimer = new Timer("Request [Follow Up]");
			// Retries after 20 seconds on its own timer thread.
			rescheduleTimer.schedule(new FollowUpTask(this), 20*1000);
		}
	}
	
	/**
	 * When the window becomes invisible, the mediator listener is removed.
	 * When it becomes visible again, the listener is added and a due request is started.
	 */
	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		// The children follow the window visibility before the superclass is notified.
		changeInternalViewVisibility(visibility);
		
		super.onWindowVisibilityChanged(visibility);
		
		switch (visibility) {
		case View.VISIBLE:
			if (mediator != null) {
				// Re-adding is needed because INVISIBLE and GONE remove the listener. The HashSet
				// keeps it from being registered twice.
				mediator.addListener(mediatorListener);
				if (mediator.isRequestDue(System.currentTimeMillis())) {	// Request smart contexts if a request is due
					mediator.requestIfDue(getContext());
				}
			}
			
			break;
		case View.INVISIBLE:
		case View.GONE:
			if (mediator != null)
				mediator.removeListener(mediatorListener);
			break;
		} // switch (visibilty)
	}	//onWindowVisibilityChanged
	
	private final synchronized void changeInternalViewVisibility(int visibility) {
		int childCount = getChildCount();
		if (childCount == 0)
			return;	
		else
			for (int i=0; i<childCount; i++) {
				View child = getChildAt(i);
				if (child != null)
					child.setVisibility(visibility);
			}
	}
	
	
	
	
	/**
	 * Set your implementation of the AswAdListener interface.
	 */
	public final void setListener(AswAdListener listener_p) {
		listener = listener_p;
	}
	/**
	 * Reports the time since the last load, 0 if none was started, and restarts the clock for the
	 * next network. The next network is loaded before the failure is reported.
	 */
	final void myOnAdFailedToLoad(SmartContext smartContext) {
		long duration = 0;
		if (lastNetworkRequestStarted > 0) {
			duration = System.currentTimeMillis() - lastNetworkRequestStarted;
			lastNetworkRequestStarted = System.currentTimeMillis();
		}
		nextSmartContext();
		
		if (mediator != null)
			mediator.reportEventWithDuration(smartContext, "adreqfail", duration);
		
		if (listener != null) {
			listener.onAdFailedToLoad(smartContext.getNetworkId());
		}
	}
	final void myOnAdReceived(SmartContext smartContext) {
		if (smartContext == null) {
			LogUtil.debug("com.belsanor", getClass(), "onAdReceived", "myOnAdReceived in AswAdLayout received null smartContext");
			return;
		}
		
	long duration = 0;
	if (lastNetworkRequestStarted > 0)
		duration = System.currentTimeMillis()-lastNetworkRequestStarted;
	// Clearing the start time means a later failure without a new load reports a duration of 0.
	lastNetworkRequestStarted = 0;
	
	if (mediator != null)
		mediator.reportEventWithDuration(smartContext, "adrecv", duration);
	
	if (listener != null) {
		if (smartContext != null)
			listener.onAdReceived(smartContext.getNetworkId());
	}
	}
	/**
	 * smartContext must not be null when a listener is set.
	 */
	final void myOnAdClicked(SmartContext smartContext) {
		if (mediator != null)
			mediator.reportEvent(smartContext, "adclick");
		
		if (listener != null) {
			listener.onAdClicked(smartContext.getNetworkId());
		}
	}

	@Override
	public final String toString() {
		return super.toString();
	}

	//---------------------------------------------------------------------------

	/**
	 * Calling this method reports the user's intent to opt out from recommendation.
	 */
	public final void userOptOutFromRecommendation() {
		if (mediator != null) {
			// Events not tied to a network are reported with a null Smart Context.
			mediator.reportEvent(null, "optout");
		}
	}
	/**
	 * Calling this method reports the user's intent to opt in to recommendation.
	 */
	public final void userOptInToRecommendation() {
		if (mediator != null)
			mediator.reportEvent(null, "optin");
	}
	/**
	 * Calling this method reports the user's demand to delete his data.
	 */
	public void userDemandToDeleteHisData() {
		if (mediator != null)
			mediator.reportEvent(null, "delete");
	}

}
