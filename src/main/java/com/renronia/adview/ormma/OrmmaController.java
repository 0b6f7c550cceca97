/*
 * Holds an ad view and a context for controller subclasses, and defines parcelable value types for
 * sizes and display properties. Dimensions and Properties carry no serialization code of their
 * own. ReflectedParcelable walks the public fields from getFields, writing each value in order in
 * writeToParcel and reading them back in the same order in the Parcel constructor, so both sides
 * depend on that field order matching.
 */
package com.renronia.adview.ormma;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renronia.adview.AdServerViewCore;
import com.renronia.adview.ormma.util.NavigationType;
import com.renronia.adview.ormma.util.TransitionType;

import java.lang.reflect.Field;

public class OrmmaController
{	
	protected AdServerViewCore adView;
	protected Context context;
	
	public OrmmaController(AdServerViewCore adView, Context context)
	{
		this.adView = adView;
		this.context = context;
	}

	public static class Dimensions extends ReflectedParcelable
	{
		/**
		 * Each subclass has its own CREATOR, which the Parcelable mechanism looks up to rebuild
		 * that subclass.
		 */
		public static final Parcelable.Creator CREATOR = new DimensionsCreator();
	
		public int originX;
		public int originY;
		public int width;
		public int height;
	
		/**
		 * Fields are filled only from the parcel here; the -1 defaults of the no-argument
		 * constructor are not applied.
		 */
		protected Dimensions(Parcel in)
		{
			super(in);
		}

		public Dimensions()
		{
			super();
			// All values start at -1 until they are set.
			originX = -1;
			originY = -1;
			width = -1;
			height = -1;
		}
	}

	public static class Properties extends ReflectedParcelable
	{
		public static final Parcelable.Creator CREATOR = new PropertiesCreator();
	
		public TransitionType transitionType;
		public NavigationType navigationType;
		public boolean modal;
		public int duration;
		public float alpha;
		public boolean visible;	
	

		protected Properties(Parcel in)
		{
			super(in);
		}

		public Properties()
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

	public static class ReflectedParcelable implements Parcelable
	{
		public ReflectedParcelable()
		{
		}

		/**
		 * NavigationType and TransitionType fields are read as strings through fromString,
		 * matching writeToParcel's getValue strings. Enum fields of any other type are neither
		 * written nor read, which keeps the two sides aligned. Other values come back through
		 * readValue, and Field.set unboxes them into primitive fields.
		 */
		protected ReflectedParcelable(Parcel in)
		{
			Class<?> myClass = this.getClass();
			Field[] myFields = myClass.getFields();
		
			try
			{				
				for (int i=0; i<myFields.length; i++)
				{
					Field field = myFields[i];
				
					Class<?> type = field.getType();
					if (type.isEnum())
					{						
						String stringType = type.toString();
						if (stringType.equals("class com.renronia.adview.ormma.util.NavigationType"))
						{
							field.set(this, NavigationType.fromString(in.readString()));
						}
						else if (stringType.equals("class com.renronia.adview.ormma.util.TransitionType"))
						{
							field.set(this, TransitionType.fromString(in.readString()));
						}
					}
					else
					{
						field.set(this, in.readValue(null));
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public int describeContents()
		{
			// Returns 0 because the parcel carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{			
			Field[] fields = this.getClass().getFields();
		
			try
			{
				for (int i=0; i<fields.length; i++)
				{
					Field field = fields[i];
				
					Class<?> type = field.getType();
					if (type.isEnum())
					{						
						String stringType = type.toString();
						if (stringType.equals("class com.renronia.adview.ormma.util.NavigationType"))
						{
							dest.writeString(((NavigationType)field.get(this)).getValue());
						}
						else if (stringType.equals("class com.renronia.adview.ormma.util.TransitionType"))
						{
							dest.writeString(((TransitionType)field.get(this)).getValue());
						}
					}
					else
					{
						// writeValue tags each value with its type, so readValue can rebuild it
						// without being told the field's class.
						dest.writeValue(field.get(this));
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}			
	
	}
}
