/*
 * Connects the Mojiva ad server SDK to the NetworkAdapter scheme. createAdView splits the network
 * key into publisher and second parts, joins the trimmed keywords, and turns a known location into
 * latitude and longitude strings. It passes these, with fixed values, to a MyMojivaAdServerView,
 * which is given a fixed id and layout and returned wrapped. The adapter is passed as the view's k
 * argument, and its click method reports clicks with the stored SmartContext. No received or
 * failed callbacks are forwarded here.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renronia.adview.AdServerView;
import com.renronia.adview.k;
import com.belsanor.SmartContext;

import java.util.Hashtable;

/**
 * Implementation class for Mojiva Adapter.
 * 
 */
public final class MojivaAdapter extends NetworkAdapter implements k {
	
	private SmartContext smartContext = null; 
			
	/* (non-Javadoc)
	 * @see com.belsanor.networks.NetworkAdapter#isSdkAvailable()
	 */
	@Override
	protected final boolean isSdkAvailable() {
    	Class<?> clz;
		try {
			clz = Class.forName("com.renronia.adview.AdServerView");
		} catch (Exception e) {
			clz = null;
		}
		return clz != null;
	}
	
	/**
	 * AdServerView subclass that forwards each constructor argument unchanged to the superclass
	 * and also keeps a reference to the adapter that created it.
	 */
	public final class MyMojivaAdServerView extends AdServerView {

		final MojivaAdapter adapter;
		
		public MyMojivaAdServerView(MojivaAdapter adapter, Context context,
				Integer backgroundDefaultResId, Integer textDefaultResId,
				Integer logoDefaultResId, Integer leaderDefaultResId,
				boolean isTablet, k listener, int transparent,
				Long desiredPollInterval, Integer platform, String site,
				String campaign, Integer radMode, String publisherId,
				String appId, String serverIP, String topic, Integer lingerTime,
				Integer textColor, String latitude, String longitude,
				String country, Integer zipCode, Boolean test, Integer adMode,
				String htmlAdTemplate, String metroId, Boolean adEnabled,
				String rectHtmlTemplate, String appVersion, String userAgent,
				String androidId, String idSalt, String state,
				Hashtable extras) {
			super(context, backgroundDefaultResId, textDefaultResId,
					logoDefaultResId, leaderDefaultResId, isTablet, listener, transparent,
					desiredPollInterval, platform, site, campaign, radMode, publisherId,
					appId, serverIP, topic, lingerTime, textColor, latitude, longitude,
					country, zipCode, test, adMode, htmlAdTemplate, metroId, adEnabled,
					rectHtmlTemplate, appVersion, userAgent, androidId, idSalt, state,
					extras);
			this.adapter = adapter;
		}
		
	}
	
	@Override
	public final WrappedAdView createAdView(final Activity activity,
											final Context context, 
											final AttributeSet attrs, 
											final SmartContext smartContext) {
		
		this.smartContext = smartContext;
				
		final Context ctx;
		// The Activity is preferred as the view's context when one is given.
		if (activity != null) {
			ctx = activity;
		} else {
			ctx = context;
		}
		
		Integer backgroundDefaultResId = 300;
		Integer textDefaultResId = 50;
		Integer logoDefaultResId = 320;
		Integer leaderDefaultResId = 53;
		Long desiredPollInterval = 30000L;
		
		//looks like the apikey should be "xxx~yyy"
		final String apikey = smartContext.getNetworkApikey();
		// The key is read as "publisher~second": for "p~c", publisherId is p and the second part
		// is c. A key with no "~" has no second part, and indexing it throws
		// ArrayIndexOutOfBoundsException.
		final String[] splitKeys = apikey.split("~");
		
		final String publisherId = splitKeys[0]; 
		final String campaign = splitKeys[1];
		
		String keywords = null;
		if (smartContext.hasKeywords()) {
			final String[] keywordsArray = smartContext.getKeywords();
            // Each keyword is trimmed before joining, so [" a ", "b"] becomes "a,b".
            StringBuilder sb = new StringBuilder(smartContext.getKeywords()[0].trim());
            for (int i=1; i<keywordsArray.length; i++) {
            	sb.append(',').append(keywordsArray[i].trim());
            }
            keywords = sb.toString();			
		}
		
		Integer age = 3;
		String latitude = null; 
		String longitude = null;

		if ( smartContext.hasLocation() ) {
			//we have a location
			latitude = String.valueOf(smartContext.getLocation().getLatitude());
			longitude = String.valueOf(smartContext.getLocation().getLongitude());
		}
		
		Boolean test = Boolean.FALSE;
		 
		// Arguments are positional. publisherId and the key's second part fill the publisherId and
		// appId slots, the joined keywords fill topic, and latitude and longitude fill their own
		// slots. The remaining slots get fixed values or null.
		AdServerView mojivaAdView = new MyMojivaAdServerView(
							this,	/*our adapter*/
							ctx, 
							backgroundDefaultResId, 
							textDefaultResId, 
							logoDefaultResId, 
							leaderDefaultResId, 
							false,
							this, 
							android.R.drawable.btn_default,
							desiredPollInterval, 
							1, 
							"SampleApp", 
							"campaign", 
							2, 
							publisherId, 
							campaign,
							"1.1.1.1",
							keywords, 
							3, 
							age, 
							latitude, 
							longitude, 
							null, 
							null, 
							test,
							null,
							null,
							null,
							null,
							null,
							null,
							null,
							null,
							null,
							null,
							null);
		
		// Every Mojiva view created here gets the same id, 1.
		mojivaAdView.setId( 1 );
		//fill the width, 50 pixels high
		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50);
		mojivaAdView.setLayoutParams( lp );
		
		return new StdWrappedAdView(mojivaAdView);
	}

	@Override
	public void click(String url) {
		// The clicked url is ignored; only the click itself is reported.
		this.onAdClicked(smartContext);
	}
	
}
