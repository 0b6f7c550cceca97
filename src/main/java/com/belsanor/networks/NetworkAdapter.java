package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belsanor.SmartContext;
import com.belsanor.UserDeviceContext;
import com.belsanor.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The NetworkAdapter class defines an interface any supported ad network adapter must provide to play with BelsaNor
 * ad server manager. An implementation must override all the public and protected abstract methods. 
 */
public abstract class NetworkAdapter {
	/**
	 * Strips the simple name to leave the package prefix with its trailing dot, e.g.
	 * "com.belsanor.networks.NetworkAdapter" becomes "com.belsanor.networks.". Adapter class names
	 * are built on this prefix, so adapters must live in this package.
	 */
	private static final String CLASS_ROOT = NetworkAdapter.class.getName().replace(NetworkAdapter.class.getSimpleName(), ""); // Same package than interface
	/**
	 * Adapters are referenced by name only, so this class does not depend on them at compile time.
	 * A class that is not bundled simply yields no adapter.
	 */
	private static final String CLASS_ADMOB 			= CLASS_ROOT + "AdMobAdapter";
	private static final String CLASS_MILLENNIAL 	= CLASS_ROOT + "MillennialAdapter";
	private static final String CLASS_JUMPTAP 		= CLASS_ROOT + "JumpTapAdapter";
	private static final String CLASS_GREYSTRIPE 	= CLASS_ROOT + "GreystripeAdapter";
	private static final String CLASS_MOJIVA 			= CLASS_ROOT + "MojivaAdapter";
	private static final String CLASS_MDOTM 			= CLASS_ROOT + "MdotMAdapter";

	/**
	 * Sent as Message.what to mainThreadHandler. The three values only need to differ from each
	 * other.
	 */
	protected static final int MSGWHAT_ONADRECEIVED				= 10;
	protected static final int MSGWHAT_ONADFAILEDTOLOAD		= 20;
	protected static final int MSGWHAT_ONADCLICK					= 30;
	
	/**
	 * The NetworkAdapterListener implementation. 
	 */
	protected NetworkAdapterListener listener = null;
	
	// Handler to output the call of NetworkAdapterListener methods in the UI thread
	private final Handler mainThreadHandler = new AdEventHandler(this); 
	
	/**
	 * Returns whether the underlying ad network SDK is available. 
	 * 
	 * @return true if the underlying ad network SDK can be used, false otherwise.
	 */
	protected abstract boolean isSdkAvailable();

	/**
	 * Creates the net ad view widget to be inserted inside the AdLayout. It should also setup the listeners and other properties needed. 
	 * 
	 * @param activity The activity container of the AdLayout. 
	 * @param context The context container of the AdLayout. 
	 * @param attrs The attributes of the AdLayout.
	 * 
	 * @return The net wrapped ad view as defined by the underlying network SDK, or an adequate wrapper if needed.
	 */
	public abstract WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext);
	
	
	/**
	 * Setups the NetworkAdapter listener. This listener as to be called by every implementations on every event. 
	 */
	public final void setListener(NetworkAdapterListener listener) {
		// Not checked for null. It may be set or replaced at any time before events are delivered.
		this.listener = listener;
	}
	
	/**
	 * Returns a Set of the NetworkAdapter unique IDs to products which adapters are implemented in the library and where the underlying SDK can be found.
	 *  
	 * @return A Set of the NetworkAdapter unique IDs currently available. 
	 */
	public static final Set getExisting() {
		// Holds Integer IDs. Only the IDs probed below can appear, and 4000 is not among them.
		// Each probe builds a throwaway adapter through exists().
		Set existing = new HashSet();
		
		// Always Target the BelsaNor ad network
		existing.add(new Integer(100));
		
		// Check if AdMob SDK is present
		if (exists(1000)) {
			existing.add(new Integer(1000));
		}

		// Check if Millennial SDK is present and a device id is available (requires PHONE_STATE)
		if (exists(2000) && UserDeviceContext.deviceIDIsAvailable()) {
			existing.add(new Integer(2000));
		} else {
			// Reached both when the SDK is missing and when no device ID is available.
			LogUtil.debug(LogUtil.LOGTAG, NetworkAdapter.class, "getExisting", "Skipping Millennial, no PHONE_STATE?");
		}

		// Check if JumpTap SDK is present
		if (exists(3000)) {
			existing.add(new Integer(3000));
		}

		// Check if Mojiva SDK is present
		if (exists(5000)) {
			existing.add(new Integer(5000));
		}

		// Check if mDotM SDK is present and a device id is available (requires PHONE_STATE)
		if (exists(6000) && UserDeviceContext.deviceIDIsAvailable()) {
			existing.add(new Integer(6000));
		} else {
			// Reached both when the SDK is missing and when no device ID is available.
			LogUtil.debug(LogUtil.LOGTAG, NetworkAdapter.class, "getExisting", "Skipping mDotM, no PHONE_STATE?");
		}
		
		return existing;
	}
	
	/**
	 * Creates and returns the NetworkAdapter which unique ID is given in argument, or null if the NetworkAdapter can't be provided.
	 * 
	 * @param uniqueId The unique ID of the ad network the caller wants to retrieve more informations about.
	 * @return A NetworkAdapter object for the given ad network, or null if the ad network is not found.
	 */
	public static final NetworkAdapter createNetworkAdapter(int uniqueId) {
		// Stays null for unknown IDs and for adapters whose class cannot be loaded or
		// instantiated.
		NetworkAdapter result = null;
		
		switch (uniqueId) {
			case 100:
				// The built-in network is constructed directly; every other ID goes through
				// reflection.
				result = new BelsaNorAdapter();
				break;
			case 1000:
				result = createNetworkAdapterFromClassname(CLASS_ADMOB);
				break;
			case 2000:
				result = createNetworkAdapterFromClassname(CLASS_MILLENNIAL);
				break;
			case 3000:
				result = createNetworkAdapterFromClassname(CLASS_JUMPTAP);
				break;
			case 4000:
				result = createNetworkAdapterFromClassname(CLASS_GREYSTRIPE);
				break;
			case 5000:
				result = createNetworkAdapterFromClassname(CLASS_MOJIVA);
				break;
			case 6000:
				result = createNetworkAdapterFromClassname(CLASS_MDOTM);
				break;
			default:
				// unknown networkId, return null
				break;
		}
		
		return result;
	}

	// Utility which tries to load a Class given by its name and instantiate a NetworkAdapter for it
	private static final NetworkAdapter createNetworkAdapterFromClassname(String className) {
		NetworkAdapter result = null;
		
		// The class needs an accessible no-argument constructor for newInstance to succeed.
		try {
			// try to create the adapter with reflection...
			result = (NetworkAdapter) Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			// nothing to do
		} catch (Exception e) {
			// Instantiation, access and cast failures are logged and give null. A
			// ClassNotFoundException gives null silently, since the adapter is just not bundled.
			// Errors such as NoClassDefFoundError are not Exceptions and are not caught here.
			LogUtil.error(LogUtil.LOGTAG, NetworkAdapter.class, "createNetworkAdapterFromClassname", "Error creating " + className, e);
			result = null;
		} 
		
		return result;
	}
	
	/**
	 * Tests if the given ad network SDK is present in the library and can be used by the ad server manager for ad mediation.
	 * 
	 * @param uniqueId The unique ID of the ad network product.
	 * @return true if the ad network SDK can be used for ad mediation, false otherwise.
	 */
	public static final boolean exists(int uniqueId) {
		NetworkAdapter adapter = createNetworkAdapter(uniqueId);
		// An ID with no adapter counts as unavailable rather than failing.
		return adapter != null ? adapter.isSdkAvailable() : false;
	}
	
	
	/**
	 * Any implementation must call this method on received publicity notification. 
	 * This implementation takes care to deliver the call to a NetworkAdapterListener in the UI thread.
	 *
	 * @param smartContext The SmartContext of the ad request.
	 */
	protected final void onAdReceived(SmartContext smartContext) {
		// The event is queued, never delivered inside this call. The listener runs later from the
		// handler's message loop, with smartContext carried as Message.obj.
		mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, MSGWHAT_ONADRECEIVED, smartContext));
	}
	
	/**
	 * Any implementation must call this method on failed publicity notification. 
	 * This implementation takes care to deliver the call to a NetworkAdapterListener in the UI thread.
	 * 
	 * @param smartContext The SmartContext of the ad request.
	 */
	protected final void onAdFailedToLoad(SmartContext smartContext) {
		// Queued like onAdReceived, so events reach the listener in the order they were posted.
		mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, MSGWHAT_ONADFAILEDTOLOAD, smartContext));
	}

	/**
	 * Any implementation must call this method on publicity clicked notification. 
	 * This implementation takes care to deliver the call to a NetworkAdapterListener in the UI thread.
	 * 
	 * @param smartContext The SmartContext of the ad request.
	 */
	protected final void onAdClicked(SmartContext smartContext) {
		// Queued like onAdReceived, so events reach the listener in the order they were posted.
		mainThreadHandler.sendMessage(Message.obtain(mainThreadHandler, MSGWHAT_ONADCLICK, smartContext));
	}

	/**
	 * The NetworkAdapterListener interface defines the way the NetworkAdapter calls back the AdLayout on from within the AdLayout. 
	 * It provides ad event notification.
	 */
	public interface NetworkAdapterListener {
		/**
		 * Called when an ad request succeeded.
		 * 
		 * @param smartContext The SmartContext of the ad request.
		 *  
		 * @see SmartContext
		 */
		void onAdReceived(SmartContext smartContext);

		/**
		 * Called when an ad request fails.
		 * 
		 * @param smartContext The SmartContext of the ad request.
		 *  
		 * @see SmartContext
		 */
		void onAdFailedToLoad(SmartContext smartContext);
		
		/**
		 * Called when the user clicks on the net ad. 
		 * 
		 * @param smartContext The SmartContext of the ad request.
		 *  
		 * @see SmartContext
		 */
		void onAdClicked(SmartContext smartContext);
	}

	/**
	 * This class defines a common wrapper around the ad network ad view widgets. It can be extended to provide more functionalities.
	 */
	public abstract class WrappedAdView {
		/**
		 * Fixed at construction and never checked for null.
		 */
		private final View adView;
		
		// Build an WrappedAdView with the adView
		protected WrappedAdView(View adView) {
			this.adView = adView;
		}
		
		/**
		 * Returns the ad network ad view widget. 
		 * 
		 * @return The ad network ad view widget.
		 */
		public final View getAdView() {
			return adView;
		}
		
		/**
		 * Called each time the ad network ad view widget is shown. 
		 */
		public void onAdViewShown() {
			// Do nothing
		}
	}

	/**
	 * This class implement the standard WrappedAdView for an ad network ad view widget.
	 * It is supposed to be used by an adapter object that does not need other extensions (like timers, ...)  
	 */
	public final class StdWrappedAdView extends WrappedAdView {
		/**
		 * Constructor for an StdWrappedAdView.
		 * 
		 * @param adView The ad view provided by an ad network SDK.
		 */
		protected StdWrappedAdView(View adView) {
			// This is an inner, non-static class, so each instance is bound to the adapter that
			// created it. Only code with an enclosing NetworkAdapter can construct it.
			super(adView);
		}
	}
}
