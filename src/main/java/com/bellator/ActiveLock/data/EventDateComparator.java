package com.bellator.ActiveLock.data;

import java.util.Comparator;

/**
 * Orders agenda rows by startTime as the events table sorts them: RFC 3339 text, so a day's
 * header row ("YYYY-MM-DD") comes before the day's events. Rows without a start go last.
 */
public class EventDateComparator implements Comparator<Object[]> {
	public int compare(Object[] a, Object[] b) {
		Object x = a[EventRowSource.startTime];
		Object y = b[EventRowSource.startTime];
		if (x == null || y == null)
			return x == null ? (y == null ? 0 : 1) : -1;
		return x.toString().compareTo(y.toString());
	}
}
