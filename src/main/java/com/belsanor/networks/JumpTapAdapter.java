/*
 * Connects the JumpTap SDK to the NetworkAdapter scheme. createAdView turns the SmartContext into
 * JtAdWidgetSettings: it splits the network key into publisher, spot and site ids and converts
 * gender and income into fixed codes. It then builds a JtAdView from those settings with this
 * adapter as its listener. The SmartContext is kept in a field so the listener methods can report
 * new ads, errors, empty fills and clicks through the NetworkAdapter hooks. When the JtAdView
 * constructor throws JtException, createAdView logs a warning and returns null.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;
import com.belsanor.SmartContext;
import com.belsanor.util.LogUtil;

/**
 * Implementation class for JumpTap Adapter.
 * 
 */
public class JumpTapAdapter extends NetworkAdapter implements JtAdViewListener {
	
	private SmartContext smartContext = null; 
				
	/* (non-Javadoc)
	 * @see com.belsanor.networks.NetworkAdapter#isSdkAvailable()
	 */
	@Override
	protected final boolean isSdkAvailable() {
    	Class<?> clz;
		try {
			clz = Class.forName("com.jumptap.adtag.JtAdView");
		} catch (Exception e) {
			clz = null;
		}
		return clz != null;
	}
		
	@Override
	public final WrappedAdView createAdView(final Activity activity,
											final Context context, 
											final AttributeSet attrs, 
											final SmartContext smartContext) {
		
		this.smartContext = smartContext;
		
		//looks like the apikey should be either
		//	a: "xxx"
		//	b: "xxx~yyy"
		//	c: "xxx~yyy~zzz"
		final String apikey = smartContext.getNetworkApikey();
		// For example, "p~s~t" yields publisher p, spot s and site t, while "p" sets only the
		// publisher. Parts beyond the third are ignored.
		final String[] splitKeys = apikey.split("~");
		
		final JtAdWidgetSettings jtAdSettings = JtAdWidgetSettingsFactory.createWidgetSettings();

		jtAdSettings.setPublisherId(splitKeys[0]);
		if (splitKeys.length > 1) jtAdSettings.setSpotId(splitKeys[1]);
		if (splitKeys.length > 2) jtAdSettings.setSiteId(splitKeys[2]);
		
		if (smartContext.hasAge()) { jtAdSettings.setAge(smartContext.getAge()); }		
		if (smartContext.hasGender()) {
			// Exact "male" becomes "m"; any other value becomes "f".
			if ( smartContext.getGender().equals("male") ) {
				jtAdSettings.setGender( "m" );
			} else {
				jtAdSettings.setGender( "f" );
			}
		}
		
		if (smartContext.hasIncome()) {
			try {
				int income = Integer.parseInt(smartContext.getIncome());
				// Income is bucketed by the first upper bound it does not exceed. For example,
				// 45000 passes 39999 and stops at 49999, giving "040_050". Anything from 150000 up
				// gives "150_OVER", and any value up to 14999, negatives included, gives
				// "000_015".
				if		( income <= 14999 ) { jtAdSettings.setHHI( "000_015" ); }
				else if ( income <= 19999 ) { jtAdSettings.setHHI( "015_020" ); }
				else if ( income <= 29999 ) { jtAdSettings.setHHI( "020_030" ); }
				else if ( income <= 39999 ) { jtAdSettings.setHHI( "030_040" ); }
				else if ( income <= 49999 ) { jtAdSettings.setHHI( "040_050" ); }
				else if ( income <= 74999 ) { jtAdSettings.setHHI( "050_075" ); }
				else if ( income <= 99999 ) { jtAdSettings.setHHI( "075_100" ); }
				else if ( income <= 124999) { jtAdSettings.setHHI( "100_125" ); }
				else if ( income <= 149999) { jtAdSettings.setHHI( "125_150" ); }
				else						{ jtAdSettings.setHHI( "150_OVER" ); }
			} catch (NumberFormatException e) {/*swallow it*/}
		}
		
		// Stays null when the JtAdView constructor throws JtException, so callers receive null in
		// that case.
		WrappedAdView wrappedAdView = null;
		try {
			final JtAdView jtAdView;
			if (activity != null) {
				// Both branches pass an application context rather than the Activity itself.
				jtAdView = new JtAdView(activity.getApplicationContext(), jtAdSettings);
			} else {
				jtAdView = new JtAdView(context.getApplicationContext(), jtAdSettings);
			}
			jtAdView.setAdViewListener(this);
			wrappedAdView = new StdWrappedAdView(jtAdView);
		} catch (JtException e) {
			LogUtil.warn("com.belsanor", this.getClass(), "createAdView", "Error creating JumpTap AdView", e);
		}
		return wrappedAdView;
	}

	@Override
	public final void onAdError (JtAdView adView, int adId, int errorCode) {
		this.onAdFailedToLoad(smartContext);
	}

	@Override
	public final void onFocusChange(JtAdView adView, int adId, boolean hasFocus) {
		//ignore this event for our purposes
	}

	@Override
	public void onInterstitialDismissed(JtAdView adView, int adId) {
	}

	@Override
	public void onNoAdFound(JtAdView adView, int adId) {
		// An empty fill is reported the same way as an error.
		this.onAdFailedToLoad(smartContext);				
	}
	
    /**
     * Package-private overload taking the JumpTap click details. It ignores those details and
     * reports a click with the stored context.
     */
    final void onAdClicked(JtAdView adView, int adTriggerCause, String clickThruUrl) {
    	this.onAdClicked(smartContext);
    }
	
	@Override
	public final void onNewAd(final JtAdView adView, int adType, final String htmlSnippet) {
		// The click listener is installed on the view before the ad is reported as received.
		adView.setOnClickListener(new JumpTapClickListener(this, adView, adType, htmlSnippet));
		this.onAdReceived(smartContext);
	}
	
}
