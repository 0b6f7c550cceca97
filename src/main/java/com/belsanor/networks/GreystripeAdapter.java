/*
 * Connects the Greystripe SDK to the NetworkAdapter scheme. createAdView keeps the SmartContext,
 * calls t.b with the context and network key, builds a BannerView, passes this adapter to
 * banner.a, and returns the banner inside a TabsPage. Receipt and failure callbacks are forwarded
 * to onAdReceived and onAdFailedToLoad with the stored context.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.r;
import com.greystripe.android.sdk.t;
import com.belsanor.SmartContext;

/**
 * Implementation class for Greystripe Adapter.
 */
public final class GreystripeAdapter extends NetworkAdapter implements r {
	
	/**
	 * Replaced on each createAdView call and read by both callbacks.
	 */
	private SmartContext smartContext = null;
			
	@Override
	protected final boolean isSdkAvailable() {
    	Class<?> clz;
		try {
			clz = Class.forName("com.greystripe.android.sdk.t");
		} catch (Exception e) {
			clz = null;
		}
		return clz != null;
	}
		
	@Override
	public final WrappedAdView createAdView(final Activity activity, final Context context, final AttributeSet attrs, final SmartContext smartContext) {
		this.smartContext = smartContext;
		final String apiKey = smartContext.getNetworkApikey();
		t.b(context, apiKey);
		final BannerView banner = new BannerView(context);
		banner.a(this);
		return new TabsPage(this, this, banner);
	}

	@Override
	public final void onFailedToReceiveAd(BannerView banner) {
		this.onAdFailedToLoad(this.smartContext);
	}

	@Override
	public final void onReceivedAd(BannerView banner) {
		this.onAdReceived(smartContext);
	}
	
}
