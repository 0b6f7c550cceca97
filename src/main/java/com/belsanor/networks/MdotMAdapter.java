/*
 * Connects the MdotM SDK to the NetworkAdapter scheme. createAdView sets the publisher id and
 * mediation name and version through static MdotMManager calls, then builds an MdotMView with this
 * adapter as its action listener and returns it wrapped. Request results come back through
 * adRequestCompletedSuccessfully and adRequestFailed, and fakeOnClick reports a click; all three
 * use the stored SmartContext.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mdotm.android.ads.MdotMManager;
import com.mdotm.android.ads.MdotMView;
import com.mdotm.android.ads.MdotMView.MdotMActionListener;
import com.belsanor.AswAdLayout;
import com.belsanor.SmartContext;

/**
 * Implementation class for MdotM Adapter.
 * 
 */
public class MdotMAdapter extends NetworkAdapter implements MdotMActionListener {
		
	private SmartContext smartContext = null; 
		
	/* (non-Javadoc)
	 * @see com.belsanor.networks.NetworkAdapter#isSdkAvailable()
	 */
	@Override
	protected final boolean isSdkAvailable() {
    	Class<?> clz;
		try {
			clz = Class.forName("com.mdotm.android.ads.MdotMManager");
		} catch (Exception e) {
			clz = null;
		}
		return clz != null;
	}
	
	@Override
	public final WrappedAdView createAdView(final Activity activity, final Context context, final AttributeSet attrs, final SmartContext smartContext) {
		
		this.smartContext = smartContext;
		
		//get the apiKey
		final String apiKey = smartContext.getNetworkApikey();
		//Set the publisher Id
		MdotMManager.setPublisherId( apiKey );

        // These static calls run before the view is built. SDK_VERSION must parse as an int, or
        // parseInt throws NumberFormatException and no view is created.
        MdotMManager.setMediationLayerName(AswAdLayout.SDK);
        MdotMManager.setMediationLayerVersion( Integer.parseInt(AswAdLayout.SDK_VERSION) );
				
		final MdotMView adView;
		
		if (activity != null) {
			adView = new MdotMView(activity, this);
		} else {
			adView = new MdotMView(context, this);
		}
		
		//clicks on the view are reported through the adapter
		adView.setOnClickListener(new MdotMClickListener(this));
		
		return new StdWrappedAdView(adView);
	}

    /**
     * Public hook that reports a click with the stored SmartContext; the view argument is not
     * used.
     */
    final public void fakeOnClick(final View adView) {
        this.onAdClicked(smartContext);				
    }
	
    @Override
	public final void adRequestCompletedSuccessfully(MdotMView adView) {
		this.onAdReceived(smartContext);				
	}

	@Override
	public final void adRequestFailed(MdotMView adView) {
		this.onAdFailedToLoad(smartContext);				
	}

}
