/*
 * Declares a string-keyed parameter store whose values can be written and read as strings,
 * integers or doubles, with default-value getters, merging from another container, key listing and
 * iteration.
 */
package com.belsanor.util;

import java.util.Iterator;
import java.util.List;

public interface ParameterContainer {
	public void set(String key, String value);
	public String get(String key);
	public String get(String key, String defaultValue);
	
	public void setInt(String key, Integer value);
	public Integer getInt(String key);
	public Integer getInt(String key, int defaultValue);
	
	public void setDouble(String key, Double value);
	public Double getDouble(String key);
	public Double getDouble(String key, double defaultValue);
	
	public ParameterContainer inflateWith(ParameterContainer defaultParams);
	
	public List getAvailableParameterList();
	
	public Iterator iterator();

	public int size();
}
