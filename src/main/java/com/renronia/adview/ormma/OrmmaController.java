package com.renronia.adview.ormma;

import android.content.Context;

import com.renronia.adview.AdServerViewCore;

/**
 * Holds the ad view and context that subclasses act on.
 */
public class OrmmaController
{	
	protected AdServerViewCore adView;
	protected Context context;
	
	public OrmmaController(AdServerViewCore adView, Context context)
	{
		this.adView = adView;
		this.context = context;
	}
}
