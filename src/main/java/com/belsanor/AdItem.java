/*
 * Base type for ads restored from a cache stream. createFromInputStream reads a single header line
 * of tab-separated type, target and expiry time. An expired ad yields null. For the BITMAP type,
 * the remaining bytes are decoded into a BitmapAdItem. Subclasses supply their type, their view
 * and how they write themselves to a stream.
 */
package com.belsanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.belsanor.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AdItem
{			
	protected static final int TEXT = 1000;
	protected static final int HTML = 1010;
	protected static final int BITMAP = 2000;
	
	/**
	 * Click target for the ad; AdLayout hands it to the AdClickListener of the ad's view.
	 */
	private final String target;
	
	protected AdItem(String newTarget) {
		
		this.target = newTarget;
		
	}		
	
	protected abstract int getType();
	protected abstract View getView(Context context);
	protected abstract void printToOutputStream(OutputStream outputStream) throws IOException;
	
	protected final String getTarget()
	{
		return target;
	}
	
	protected static final AdItem createFromInputStream(InputStream inputStream) throws IOException
	{
		
		String headerString = null;		
		
		// Reused: it first collects the header bytes, then serves as the read chunk for a bitmap
		// body.
		byte[] buffer = new byte[4096];		
		
	    int counter = 0;
	    
	    // The header is the first line of the stream
	    for (int b = inputStream.read(); b!=-1; b = inputStream.read())
	    {	    		    				    
	    	// Each byte is turned into a one-character string in the default charset and compared
	    	// with "\n"; the newline itself is not stored in the header.
	    	String s = new String(new byte[]{(byte)b});
	    	
	    	if (s.equals("\n"))
	    	{
	    		headerString = new String(buffer,0,counter);
	    		
	    		break;
	    	}
	    	
	    	buffer[counter] = (byte)b;
	    	counter++;	    	
	    }			
		
		// The stream ended before any newline, so there is no header.
		if (headerString==null)
		{
			LogUtil.warn(AdItem.class, "readFromInputStream", "No header found in cached ad item.");			
			return null;
		}
		
	    int type;
	    String target;
	    long expires;
	    
	    try
	    {
		    // Header fields: type, target and expiry time, separated by tabs
		    String[] headerParts = headerString.split("\t");    
		    
		    // A header with fewer than three fields throws an ArrayIndexOutOfBoundsException, and
		    // non-numeric type or expiry fields throw a NumberFormatException; both are caught
		    // below and give null.
		    type = Integer.parseInt(headerParts[0]);
		    target = new String(headerParts[1]);
		    expires = Long.parseLong(headerParts[2]);		    
	    }
	    catch (Exception e)
	    {
	    	LogUtil.warn(AdItem.class, "readFromInputStream", "Error reading header info from cached ad item.", e);
	    	return null;
	    }
	    
	    // Expiry is in epoch milliseconds; an item is still valid when the current time equals it
	    // exactly.
	    if (System.currentTimeMillis() > expires)
	    {
	    	return null;
	    }
		
		AdItem adItem = null;
	    
	    switch (type)
	    {
	    case BITMAP:
	    	ByteArrayOutputStream innerOutputStream  = new ByteArrayOutputStream();
	    	
            // The rest of the stream after the header line is read into memory in chunks of at
            // most 4096 bytes.
            for (int read = inputStream.read(buffer); read!=-1; read = inputStream.read(buffer))
            {
                innerOutputStream.write(buffer, 0, read);
            }
            
	    	Bitmap bitmap = BitmapFactory.decodeByteArray(innerOutputStream.toByteArray(), 0, innerOutputStream.size());
	    	
	    	// decodeByteArray returns null for undecodable bytes, in which case the method returns
	    	// null.
	    	if (bitmap!=null)
	    	{
	    		adItem = new BitmapAdItem(target,new BitmapDrawable(bitmap));	    		    		
	    	}
	    	
	    	break;
	    	
	    default:
	    	LogUtil.warn(AdItem.class, "readFromInputStream", "Ad type not supported: " + type);
	    	
	    	break;	    	
	    }
	    
	    return adItem;
	}	
}
