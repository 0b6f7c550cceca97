/*
 * Implements ParameterContainer with four collections kept in step: parameters holds the string
 * form of each non-null value, ivalues and dvalues cache integer and double readings, and
 * nullvalues records keys explicitly set to null. Every setter updates all four, so a key sits in
 * at most one of parameters and nullvalues, and the typed getters parse the stored string when
 * their cache has no entry.
 */
package com.belsanor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleParameterContainer implements ParameterContainer {
	private Map parameters = new HashMap();
	private Map ivalues = new HashMap();
	private Map dvalues = new HashMap();
	private Set nullvalues = new HashSet();
	
	/**
	 * A non-null string is parsed both ways, e.g. "7" caches 7 and 7.0, "2.5" caches only 2.5 and
	 * "abc" caches neither; a failed parse removes any cache entry left from an earlier value.
	 */
	public void set(String key, String value) {
		if (value == null) {
			setNull(key);
		} else {
			parameters.put(key, value);
			nullvalues.remove(key);
			
			Integer ivalue = null;
			Double dvalue = null;
			
			try {
				ivalue = Integer.parseInt(value);
				
				ivalues.put(key, ivalue);
			} catch (NumberFormatException e) {
				ivalues.remove(key);
			}
			
			try {
				dvalue = Double.parseDouble(value);
				
				dvalues.put(key, dvalue);
			} catch (NumberFormatException e) {
				dvalues.remove(key);
			}
		}
	}
	
	/**
	 * Marks the key as holding null, so it still counts in size, the key list and iteration,
	 * unlike a key that was never set.
	 */
	private void setNull(String key) {
		parameters.remove(key);
		ivalues.remove(key);
		dvalues.remove(key);
		nullvalues.add(key);
	}

	public String get(String key) {
		return (String) parameters.get(key);
	}

	public String get(String key, String defaultValue) {
		String result = get(key);
		
		if (result == null) {
			result = defaultValue;
		}
		
		return result;
	}

	public void setInt(String key, Integer value) {
		if (value == null) {
			setNull(key);
		} else {
			ivalues.put(key, value);
			dvalues.remove(key);
			nullvalues.remove(key);
			// The string view is kept in step, e.g. 7 is stored as "7"; getDouble parses it.
			parameters.put(key, String.valueOf(value));
		}
	}

	/**
	 * Uses the cache first, then parses the stored string; absent keys, null-marked keys and
	 * non-integer text such as "abc" all give null.
	 */
	public Integer getInt(String key) {
		Integer result = (Integer) ivalues.get(key);
		
		if (result == null) {
			String iValueStr = (String) parameters.get(key);
			
			if (iValueStr == null) {
				result = null;
			} else {
				result = null;
				
				try {
					result = Integer.parseInt(iValueStr);
				} catch (NumberFormatException e) {
					// nothing			
				}
			}
		}

		return result;
	}
	
	public Integer getInt(String key, int defaultValue) {
		Integer result = getInt(key);
		
		if (result == null) {
			// A null-marked key also gets the default here, since getInt returns null for it.
			result = new Integer(defaultValue);
		}
		
		return result;
	}
	
	public void setDouble(String key, Double value) {
		if (value == null) {
			setNull(key);
		} else {
			dvalues.put(key, value);
			ivalues.remove(key);
			nullvalues.remove(key);
			// String.valueOf stores 2.0 as "2.0", which getInt does not parse.
			parameters.put(key, String.valueOf(value));
		}
	}

	/**
	 * Same fallback as getInt; e.g. after setInt(k, 7) no double is cached, so the stored "7" is
	 * parsed to 7.0.
	 */
	public Double getDouble(String key) {
		Double result = (Double) dvalues.get(key);
		
		if (result == null) {
			String dValueStr = (String) parameters.get(key);
			
			if (dValueStr == null) {
				result = null;
			} else {
				result = null;
				
				try {
					result = Double.parseDouble(dValueStr);
				} catch (NumberFormatException e) {
					// nothing			
				}
			}
		}

		return result;
	}

	public Double getDouble(String key, double defaultValue) {
		Double result = getDouble(key);
		
		if (result == null) {
			result = new Double(defaultValue);
		}
		
		return result;
	}
	
	/**
	 * Lists keys with string values first, then null-marked keys; removeAll prunes nullvalues
	 * itself of any key that has a string value, so no key is listed twice.
	 */
	public List getAvailableParameterList() {
		List availableParameters = new ArrayList();
		
		availableParameters.addAll(parameters.keySet());
		
		nullvalues.removeAll(availableParameters);
		
		Iterator it = nullvalues.iterator();
		
		while (it.hasNext()) {
			availableParameters.add(it.next());
		}
		
		return availableParameters;
	}
	
	/**
	 * Returns Map.Entry items from a copied list, string-valued entries first and then one entry
	 * with a null value per null-marked key; removing through this iterator changes only the copy.
	 */
	public Iterator iterator() {
		List result = new ArrayList();
		
		result.addAll(parameters.entrySet());
		
		Map nullParameters = new HashMap(nullvalues.size()); 
		
		for (Iterator it = nullvalues.iterator(); it.hasNext(); ) {
			nullParameters.put(it.next(), null);
		}

		result.addAll(nullParameters.entrySet());
		
		return result.iterator();
	}

	/**
	 * Null-marked keys count too, so this matches the length of the key list and the number of
	 * iterated entries.
	 */
	public int size() {
		return parameters.size() + nullvalues.size();
	}

	/**
	 * Only keys that are absent or null-marked here take the default, copied through set so the
	 * typed caches are rebuilt; a null default leaves the key null-marked. Existing non-null
	 * values win, and this container is returned for chaining.
	 */
	public ParameterContainer inflateWith(ParameterContainer defaultParams) {
		if (defaultParams == null) {
			throw new NullPointerException("defaultParams are null");
		}

		List defaultKeys = defaultParams.getAvailableParameterList();
		
		for (Iterator it = defaultKeys.iterator(); it.hasNext(); ) {
			String key = (String) it.next();
			
			if (get(key) == null) {
				set(key, defaultParams.get(key));
			}
		}

		
		return this;
	}
}
