package com.renronia.adview.ormma;

import android.os.Parcel;
import android.os.Parcelable;

import com.renronia.adview.ormma.util.NavigationType;
import com.renronia.adview.ormma.util.TransitionType;

import java.lang.reflect.Field;

/**
 * Parcels each public field by reflection. Enums go as their string value and everything else goes
 * through writeValue/readValue.
 */
public class OrmmaController$ReflectedParcelable implements Parcelable
{
	public OrmmaController$ReflectedParcelable()
	{
	}

	protected OrmmaController$ReflectedParcelable(Parcel in)
	{
		Class<?> myClass = this.getClass();
		Field[] myFields = myClass.getFields();
		
		try
		{				
			for (int i=0; i<myFields.length; i++)
			{
				Field field = myFields[i];
				
				Class<?> type = field.getType();
				// Enums of any other class are neither read nor written, on either side.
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
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{			
		// Reading relies on getFields giving the same fields in the same order as here; otherwise
		// values land in the wrong fields.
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
					dest.writeValue(field.get(this));
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			// A failure ends the loop, so any later fields are left out of the parcel.
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}			
	
}
