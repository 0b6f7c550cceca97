/*
 * Shows a single ad inside a FrameLayout. The constructor reads the API key from manifest
 * meta-data, obtains the shared AdServerManager and shows its cached item straight away. While the
 * window is visible, the layout registers its listener with the manager and runs a Timer that
 * fires AdRequestTask every 20 seconds. When the window is hidden, it unregisters and cancels the
 * timer. Ads delivered through MyAdServerManagerListener replace the current child view, and the
 * app's BelsaNorListener is then told about each ad received or request failed.
 */
package com.belsanor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belsanor.util.LogUtil;

import java.util.Timer;

public final class AdLayout extends FrameLayout
{			
	/**
	 * Substitute key, used only when the manifest key contains "sense" in any case; if it is null
	 * then, construction fails.
	 */
	public static String testApiKey;	
	
	private String apikey;
	private final long refreshFrequency;
	private Timer requestTimer;					
	
	private final MyAdServerManagerListener adServerManagerListener = new MyAdServerManagerListener(this);		
		
	BelsaNorListener listener = null;
	
	final AdServerManager manager;	
	
	public AdLayout(Activity parent) {			
		this(parent, null);		
	}

	public AdLayout(Context context, AttributeSet attrs) {				

		super(context, attrs);

		// Any failure here becomes a RuntimeException: an unknown package, an application with no
		// meta-data (metaData is null), or a "sense" key with no testApiKey set.
		try
		{								
			String packageName = context.getPackageName();
			apikey = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("com.sensenetworks.apikey");
			
			// A key containing "sense" is swapped for the test key
			if (apikey!=null && apikey.toLowerCase().indexOf("sense")>-1)
			{				
				LogUtil.debug(getClass(), "Constructor", "got " + this.apikey + " as my key");
				
				if (testApiKey!=null)
				{
					apikey = testApiKey;
				}
				else
				{
					throw new Exception("NO API KEY");					
				}
			}
		}
		catch (Exception e) 
		{
			throw new RuntimeException("com.sensenetworks.apikey not found in the AndroidManifest.xml.\nPlease define your API key in the AndroidManifest.xml file!");
		}
		
		// Reached when meta-data exists but lacks the key; the layout then has no manager, so it
		// shows nothing and registers no listener.
		if (this.apikey==null)
		{
			this.manager = null;
			LogUtil.error(getClass(), "Constructor", "com.sensenetworks.apikey not found in the AndroidManifest.xml.\nPlease define your API key in the AndroidManifest.xml file!");
		}
		else
		{
			this.manager = AdServerManager.getInstance(context, this.apikey);										
		}
		
		AdItem adItem = manager!=null ? manager.getAdItem() : null;

		if (adItem!=null)
		{
			publishAdItem(adItem);			
		}
		
		// Used as both the first delay and the period of the request timer, so the first timed
		// request comes 20 seconds after becoming visible.
		refreshFrequency = 20000l;
	}
	
	
	public final void setListener(BelsaNorListener newListener) {
		
		listener = newListener;
		
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) 
	{
		switch (visibility)
		{
		case View.VISIBLE:
			
			// A manager is created only when a key was found, so every call on it is guarded.
			if (manager!=null)
			{
				this.manager.addListener(adServerManagerListener);
			}
			
			requestTimer = new Timer("AdRequestThread");
			
			requestTimer.schedule(new AdRequestTask(this), refreshFrequency, refreshFrequency);
			
			break;
			
		case View.GONE:
		case View.INVISIBLE:						
			
			if (manager!=null)
			{
				this.manager.removeListener(adServerManagerListener);
			}
			
			if (requestTimer!=null)
			{
				// The timer is cancelled and cleared so that a later hide or finalize skips it,
				// and the next VISIBLE starts a fresh one.
				requestTimer.purge();
				requestTimer.cancel();
				requestTimer = null;
			}
	
			break;
		}
		
		super.onWindowVisibilityChanged(visibility);
	}	
	
	
	/**
	 * Synchronized on the layout so that the remove-and-add of one publish cannot interleave with
	 * another call.
	 */
	final synchronized void publishAdItem(AdItem adItem)
	{				
		if (adItem!=null)
		{
			View v = adItem.getView(this.getContext());

			final String target = adItem.getTarget();

			v.setOnClickListener(new AdClickListener(this,target));

			// All children are removed first, so the newest ad is the only child.
			removeAllViews();
			addView(v);
		}
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder(this.getClass().getCanonicalName())
		.append(" :: ")
		.append(super.toString())
		.toString();
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		// Repeats the hide cleanup, in case the layout is collected while still registered or
		// timing.
		if (this.manager!=null)
		{
			this.manager.removeListener(this.adServerManagerListener);
		}
		
		if (requestTimer!=null) {
			requestTimer.purge();
			requestTimer.cancel();

			requestTimer = null;
		}

		super.finalize();
		
	}
	
	public interface BelsaNorListener
	{	
		public void onAdClicked();
		public void onAdReceived();
		public void onAdRequestFailed();
	}
	
	/**
	 * Static nested class that holds its layout explicitly, forwarding manager callbacks to
	 * publishAdItem and the app listener.
	 */
	public static final class MyAdServerManagerListener implements AdServerManager.AdServerManagerListener {
		
		final AdLayout adLayout;
		
		protected MyAdServerManagerListener(AdLayout adLayout) {
			
			this.adLayout = adLayout;
			
		}	

		public final void onAdItemReceived(final AdItem adItem) {
			
			adLayout.publishAdItem(adItem);
			
			// Read once into a local, so a concurrent setListener(null) between the check and the
			// call cannot cause a NullPointerException.
			BelsaNorListener listener = adLayout.listener;
			
			if (listener!=null) {
				listener.onAdReceived();
			}
			
		}
		
		public final void onAdRequestFailed() {
			
			BelsaNorListener listener = adLayout.listener;
			
			if (listener!=null) {
				listener.onAdRequestFailed();
			}
			
		}
		
	}
	
}
