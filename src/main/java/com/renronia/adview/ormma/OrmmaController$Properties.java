package com.renronia.adview.ormma;

import android.os.Parcel;
import android.os.Parcelable;

import com.renronia.adview.ormma.util.NavigationType;
import com.renronia.adview.ormma.util.TransitionType;

public class OrmmaController$Properties extends OrmmaController$ReflectedParcelable
{
	public static final Parcelable.Creator CREATOR = new PropertiesCreator();
	
	/**
	 * These fields are public so the reflective parceling in the superclass sees them; getFields
	 * skips non-public fields.
	 */
	public TransitionType transitionType;
	public NavigationType navigationType;
	public boolean modal;
	public int duration;
	public float alpha;
	public boolean visible;	
	

	protected OrmmaController$Properties(Parcel in)
	{
		super(in);
	}

	/**
	 * Defaults are the default transition, no navigation, non-modal, zero duration, alpha 0 and
	 * visible.
	 */
	public OrmmaController$Properties()
	{
		super();
		transitionType = TransitionType.DEFAULT;
		navigationType = NavigationType.NONE;
		modal = false;
		duration = 0;
		alpha = 0.0F;
		visible = true;
	}
}
