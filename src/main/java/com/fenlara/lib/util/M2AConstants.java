package com.fenlara.lib.util;

public class M2AConstants {
	/** The preferences file of the map style. */
	public static final String SHARED_PREF = "M2ASharedPref";
}
