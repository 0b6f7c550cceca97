package com.renronia.adview.ormma;

import android.os.Parcel;
import android.os.Parcelable;

public class OrmmaController$Dimensions extends OrmmaController$ReflectedParcelable
{
	public static final Parcelable.Creator CREATOR = new DimensionsCreator();
	
	public int originX;
	public int originY;
	public int width;
	public int height;
	
	protected OrmmaController$Dimensions(Parcel in)
	{
		super(in);
	}

	/**
	 * Every field starts at -1, not 0, so a field never assigned can be told apart from a real
	 * zero origin or size.
	 */
	public OrmmaController$Dimensions()
	{
		super();
		originX = -1;
		originY = -1;
		width = -1;
		height = -1;
	}
}
