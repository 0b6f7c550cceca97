package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;

import com.belsanor.AdLayout;
import com.belsanor.SmartContext;

/**
 * The always-available network with ID 100. Its ads come from an AdLayout of this library.
 */
public final class BelsaNorAdapter extends NetworkAdapter {
	/**
	 * Set by createAdView and used by every later callback. A second createAdView call replaces it
	 * for views created earlier too.
	 */
	SmartContext smartContext = null;
	
	/**
	 * One bridge per adapter, shared by every AdLayout it creates.
	 */
	private final AdLayout.BelsaNorListener listener = new BelsaNorListenerBridge(this);

	@Override
	protected final boolean isSdkAvailable() {
		return true;
	}

	@Override
	public final WrappedAdView createAdView(Activity activity, Context context, android.util.AttributeSet attrs, SmartContext smartContext) {
		AdLayout adLayout = null;
		
		this.smartContext = smartContext;
		
		// Create the new AdLayout
		if (activity != null) {
			// The activity is preferred. Otherwise the context is used with null attributes, and
			// attrs is never passed on.
			adLayout = new AdLayout(activity);
		} else {
			adLayout = new AdLayout(context, null);
		}
		
		// Set its internal listener
		adLayout.setListener(listener);
		
		return new StdWrappedAdView(adLayout);
	}
	
	/**
	 * Only received and click events are forwarded from this class.
	 */
	final void myOnAdReceived() {
		// Call the associated NetworkAdapterListener methods using the parent adapter methods
		onAdReceived(smartContext);
	}

	final void myOnAdClicked() {
		// Call the associated NetworkAdapterListener methods using the parent adapter methods
		onAdClicked(smartContext);
	}
}
