/*
 * Connects the Millennial Media SDK to the NetworkAdapter scheme. createAdView builds an MMAdView,
 * gives it a random id, registers this adapter as its listener, copies each available SmartContext
 * targeting value into a metadata table, passes any user location to the view, and returns it
 * wrapped. The SmartContext is stored in a field so the listener methods can report returned ads,
 * failures and both kinds of click; overlay and caching events are ignored.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdView.MMAdListener;
import com.belsanor.SmartContext;
import com.belsanor.util.LogUtil;

import java.util.Hashtable;
import java.util.Random;

/**
 * Implementation class for Millennial Adapter.
 * 
 */
public final class MillennialAdapter extends NetworkAdapter implements MMAdListener {
	
	private SmartContext smartContext = null; 
	
	/* (non-Javadoc)
	 * @see com.belsanor.networks.NetworkAdapter#isSdkAvailable()
	 */
	@Override
	protected final boolean isSdkAvailable() {
    	Class<?> clz;
		try {
			clz = Class.forName("com.millennialmedia.android.MMAdView");
		} catch (Exception e) {
			clz = null;
		}
		return clz != null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final WrappedAdView createAdView(final Activity activity,
											final Context context, 
											final AttributeSet attrs, 
											final SmartContext smartContext) {
		
		// The attrs logged here are used only on the path where activity is null.
		LogUtil.debug("com.belsanor", this.getClass(), "createAdView", "init with "+attrs); 

		this.smartContext = smartContext;
				
		final String apiKey = smartContext.getNetworkApikey();
		
		//create the millennial adview object
		final MMAdView mmAdView;
		if (activity == null) {
			LogUtil.debug("com.belsanor", this.getClass(), "createAdView", "creating adview from millennial with deprecated constructor"); 
			// Without an Activity, the deprecated constructor takes its configuration from attrs,
			// so the network API key is not used on this path.
			mmAdView = new MMAdView(context, attrs);
		} else {
			mmAdView = new MMAdView(activity, apiKey,new String("MMBannerAdTop"),new Integer(60));
		}

		
		//also set the id, in case we're not using a static id.
		final int randomId = Math.abs( (new Random()).nextInt() ); 
		LogUtil.debug("com.belsanor", this.getClass(), "createAdView", "creating adview from millennial setId:"+randomId); 
		mmAdView.setId( randomId );
				
		// Register as a listener for the millennial events
		mmAdView.setListener(this);
		
		// Set the Metadata parameters to be sent to millennial servers
		Hashtable<String, String> metaValues = new Hashtable<String, String>();
		if (smartContext.hasAge()) {
			metaValues.put("age", smartContext.getAge() );
        }
        if (smartContext.hasGender()) {
        	metaValues.put("gender", smartContext.getGender() );
        } else {
        	// Gender is always sent: the context's value as it stands, or "unknown" when the
        	// context has none.
        	metaValues.put("gender", "unknown");
        }
        if (smartContext.hasIncome()) {
        	metaValues.put("income", smartContext.getIncome());
        }
        if (smartContext.hasZipcode()) {
        	metaValues.put("zip", smartContext.getZipcode() );
        }
        if (smartContext.hasMarital()) {
        	metaValues.put("marital", smartContext.getMarital());
        }
        if (smartContext.hasEthnicity()) {
        	metaValues.put("ethnicity", smartContext.getEthnicity());
        }
        if (smartContext.hasSexualOrientation()) {
        	metaValues.put("orientation", smartContext.getSexualOrientation());
        }
        if (smartContext.hasKeywords()) {
        	//include keywords as a comma separated list
        	final String[] keywords = smartContext.getKeywords();
        	// Keywords are joined with commas and no spaces, so ["golf", "travel"] becomes
        	// "golf,travel". This relies on hasKeywords meaning the array has at least one
        	// element.
        	StringBuilder sb = new StringBuilder(keywords[0]);
        	for (int i=1; i<keywords.length; i++) {
	        	sb.append(',').append(keywords[i]);
	        }
        	metaValues.put("keywords", sb.toString());
	    }
        if (smartContext.hasPoliticalOrientation()) {
        	metaValues.put("politics", smartContext.getPoliticalOrientation());
        }
        if (smartContext.hasEducation()) {
        	metaValues.put("education", smartContext.getEducation());
        }

        //set the metavalues on the mmAdView
        mmAdView.setMetaValues(metaValues);
        
        //set the location in the view
        if ( smartContext.hasLocation() ) {
        	// Location goes to the view directly rather than into the metadata table.
        	mmAdView.updateUserLocation( smartContext.getLocation() );
        }
		
		return new StdWrappedAdView(mmAdView);
	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView mmAdView) {
		// Both click callbacks, new browser and overlay, are reported as the same click.
		this.onAdClicked(smartContext);
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView mmAdView) {
		this.onAdClicked(smartContext);
	}

	@Override
	public void MMAdFailed(MMAdView mmAdView) {
		this.onAdFailedToLoad(smartContext);				
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView mmAdView) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView mmAdView) {
	}

	@Override
	public void MMAdReturned(MMAdView mmAdView) {
		this.onAdReceived(smartContext);
	}

}
