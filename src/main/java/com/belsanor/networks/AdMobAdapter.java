/*
 * Bridges the AdMob SDK into the NetworkAdapter scheme. createAdView builds an AdView, fills an
 * AdRequest with targeting data from the SmartContext, starts the load and returns the view
 * wrapped in a StdWrappedAdView. The adapter registers itself as the view's AdListener and keeps
 * the SmartContext from the latest createAdView call, so the SDK callbacks can be forwarded to
 * onAdReceived, onAdFailedToLoad and onAdClicked with it. Without an Activity, the view is built
 * from a Context and a FakeAttributeSet, which passes the caller's attributes through but answers
 * adSize and adUnitId itself.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.belsanor.SmartContext;
import com.belsanor.util.LogUtil;

import java.util.Calendar;

/**
 * Implementation class for AdMobAdapter.
 * 
 */
public class AdMobAdapter extends NetworkAdapter implements  AdListener {

	/**
	 * Set by createAdView and read by every listener callback. One adapter holds only one context,
	 * so a second createAdView call replaces the context that earlier views report with.
	 */
	private SmartContext smartContext = null; 
		
	/* (non-Javadoc)
	 * @see com.belsanor.networks.NetworkAdapter#isSdkAvailable()
	 */
	@Override
	protected final boolean isSdkAvailable() {
    	Class<?> clz;
		try {
			// Reflection probe: if the class is not on the classpath, Class.forName throws, clz
			// stays null and the method returns false.
			clz = Class.forName("com.google.ads.AdView");
		} catch (Exception e) {
			clz = null;
		}
		return clz != null;
	}
	
	/* (non-Javadoc)
	 * @see com.belsanor.networks.NetworkAdapter#createAdView(android.app.Activity, android.content.Context, android.util.AttributeSet, com.belsanor.SmartContext)
	 */
	@Override
	public final WrappedAdView createAdView(final Activity activity, 
									  final Context context, 
									  final AttributeSet attrs,
									  final SmartContext smartContext) {
		// Stored before the listener is attached and the load starts, so callbacks that arrive
		// later find it set.
		this.smartContext = smartContext;
		final String apiKey = smartContext.getNetworkApikey();
		final AdView adView;
		
		// With no Activity, the Context-and-attributes constructor is used, and FakeAttributeSet
		// makes it see adSize 1 and the network API key as adUnitId. With an Activity, the banner
		// size and key are passed directly.
		if (activity == null) {
			adView = new AdView(context, new FakeAttributeSet(this, attrs, smartContext));
		} else {
			//create the AdMob adview (by passing the unit id)
	        adView = new AdView(activity, AdSize.BANNER, apiKey);
		}
        
		adView.setAdListener(this);
        //set the parameters on the adview
        final AdRequest request = new AdRequest();
    	 
        if (smartContext.hasKeywords()) {
        	for (final String str : smartContext.getKeywords() ) {
        		request.addKeyword(str);
        	}
        }

        if (smartContext.hasAge()) {
        	try {
	        	Calendar cd = Calendar.getInstance();
	        	// The age is parsed as whole years. A non-numeric value such as "thirty" throws
	        	// here, and no birthday is set.
	        	int date = Integer.parseInt(smartContext.getAge());
	        	int year = cd.get(Calendar.YEAR);
	        	date = (year - date);
	        	// The birthday is built from the age alone: the birth year (current year minus
	        	// age) followed by the fixed month-day 0615. For example, age 25 gives the year 25
	        	// years back plus 0615, which is eight digits for a four-digit year.
	        	request.setBirthday(String.valueOf(date + "0615"));
        	} catch (NumberFormatException e) {
        		//can't parse the number - skip it.
        	}
        }
        if (smartContext.hasGender()) {
        	// Only the exact, case-sensitive value "male" maps to MALE. Any other gender string,
        	// including "Male", is sent as FEMALE.
        	if (smartContext.getGender().equals( "male" )) {
        		request.setGender(Gender.MALE);
        	} else {
        		request.setGender(Gender.FEMALE);
        	}
        }
        if( smartContext.hasLocation() ) {
        	//set the location
        	request.setLocation( smartContext.getLocation() );
        }
        
        //fire away the ad request.
        adView.loadAd(request);
 
        // The view is returned while the load is still pending; its outcome arrives later through
        // the listener methods.
        return new StdWrappedAdView(adView);
	}
	
	/**
	 * Attribute set handed to the AdView constructor when there is no Activity. Each method
	 * delegates to the wrapped set when it is non-null and otherwise returns the supplied default,
	 * 0 or null. A null attrs therefore acts as an empty set, apart from the two names this class
	 * answers itself.
	 */
	public final class FakeAttributeSet implements AttributeSet {
		protected FakeAttributeSet(final AdMobAdapter adapter, final AttributeSet attrs, final SmartContext smartContext) {
			this.adapter = adapter;
			this.attrs = attrs;
			this.smartContext = smartContext;
		}
		
		final AttributeSet attrs;
		final AdMobAdapter adapter;
		final SmartContext smartContext;
		
		@Override
		public final boolean getAttributeBooleanValue(int index, boolean defaultValue) {
			return (attrs != null) ? attrs.getAttributeBooleanValue(index, defaultValue) : defaultValue;
		}

		@Override
		public final boolean getAttributeBooleanValue(String namespace,
				String attribute, boolean defaultValue) {
			return (attrs != null) ? attrs.getAttributeBooleanValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeCount() {
			return (attrs != null) ? attrs.getAttributeCount() : 0;
		}

		@Override
		public float getAttributeFloatValue(int index, float defaultValue) {
			return (attrs != null) ? attrs.getAttributeFloatValue(index, defaultValue) : defaultValue;
		}

		@Override
		public float getAttributeFloatValue(String namespace,
				String attribute, float defaultValue) {
			return (attrs != null) ? attrs.getAttributeFloatValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeIntValue(int index, int defaultValue) {
			return (attrs != null) ? attrs.getAttributeIntValue(index, defaultValue) : defaultValue;				
		}

		@Override
		public int getAttributeIntValue(String namespace,
				String attribute, int defaultValue) {
			// Any namespace asking for adSize, in any letter case, gets 1 plus a debug log entry;
			// the wrapped attributes are never consulted for this name.
			if (attribute.equalsIgnoreCase("adSize")) {
				LogUtil.debug("com.belsanor", this.getClass(), "getAttributeIntValue", "adSize=1");
				return 1;
			}
			
			return (attrs != null) ? attrs.getAttributeIntValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeListValue(int index, String[] options,
				int defaultValue) {
			return (attrs != null) ? attrs.getAttributeListValue(index, options, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeListValue(String namespace,
				String attribute, String[] options, int defaultValue) {
			return (attrs != null) ? attrs.getAttributeListValue(namespace, attribute, options, defaultValue) : defaultValue;
		}

		@Override
		public String getAttributeName(int index) {
			return (attrs != null) ? attrs.getAttributeName(index) : null;
		}

		@Override
		public int getAttributeNameResource(int index) {
			return (attrs != null) ? attrs.getAttributeNameResource(index) : 0;
		}

		@Override
		public int getAttributeResourceValue(int index, int defaultValue) {
			return (attrs != null) ? attrs.getAttributeResourceValue(index, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeResourceValue(String namespace,
				String attribute, int defaultValue) {
			return (attrs != null) ? attrs.getAttributeResourceValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeUnsignedIntValue(int index, int defaultValue) {
			return (attrs != null) ? attrs.getAttributeUnsignedIntValue(index, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeUnsignedIntValue(String namespace,
				String attribute, int defaultValue) {
			return attrs != null ? attrs.getAttributeUnsignedIntValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public String getAttributeValue(int index) {
			return attrs != null ? attrs.getAttributeValue(index) : null;
		}

		@Override
		public String getAttributeValue(String namespace, String name) {
			// adUnitId is answered from the SmartContext's network API key, so the view gets the
			// configured unit id even when the wrapped attributes hold none.
			if (name.equalsIgnoreCase("adUnitId")) {
				return smartContext.getNetworkApikey();
			} else {
				return attrs != null ? attrs.getAttributeValue(namespace, name) : null;
			}
		}

		@Override
		public String getClassAttribute() {
			return attrs != null ? attrs.getClassAttribute() : null;
		}

		@Override
		public String getIdAttribute() {
			return attrs != null ? attrs.getIdAttribute() : null;
		}

		@Override
		public int getIdAttributeResourceValue(int defaultValue) {
			return attrs != null ? attrs.getIdAttributeResourceValue(defaultValue) : defaultValue;
		}

		@Override
		public String getPositionDescription() {
			return attrs != null ? attrs.getPositionDescription() : null;
		}

		@Override
		public int getStyleAttribute() {
			return attrs != null ? attrs.getStyleAttribute() : 0;
		}
	}
	
    /* (non-Javadoc)
	 * @see com.google.ads.AdListener#onDismissScreen(com.google.ads.Ad)
	 */
	@Override
	public final void onDismissScreen(Ad ad) {
	}

	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onFailedToReceiveAd(com.google.ads.Ad, com.google.ads.AdRequest.ErrorCode)
	 */
	@Override
	public final void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		// The error code is dropped; the failure is reported only with the stored SmartContext.
		this.onAdFailedToLoad(smartContext);
	}

	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onLeaveApplication(com.google.ads.Ad)
	 */
	@Override
	public final void onLeaveApplication(Ad ad) {
		// Leaving the application is counted as a click, while presenting or dismissing a screen
		// is ignored.
		this.onAdClicked(smartContext);
	}

	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onPresentScreen(com.google.ads.Ad)
	 */
	@Override
	public final void onPresentScreen(Ad ad) {
	}

	/* (non-Javadoc)
	 * @see com.google.ads.AdListener#onReceiveAd(com.google.ads.Ad)
	 */
	@Override
	public final void onReceiveAd(Ad ad) {
		this.onAdReceived(smartContext);
	}

}
