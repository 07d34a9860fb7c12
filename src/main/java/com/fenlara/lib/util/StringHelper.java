package com.fenlara.lib.util;

import java.text.DateFormat;
import java.util.Date;

public class StringHelper {

	/**
	 * The dates of an event, e.g. "May 1, 2027 10:00 AM - May 3, 2027 6:00 PM"; the end is left out
	 * when missing.
	 */
	public static String eventToString(Date start, Date end) {
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		String result = format.format(start);
		if (end != null) {
			result += " - " + format.format(end);
		}
		return result;
	}
}
