/*
 * Reads two values as a caller's pull parser passes tags in: the dataVersion attribute of
 * application, and the text of the first lastUpdate after a configuration tag. Each value found is
 * saved to shared preferences when a context is given, and is returned. The position flags are
 * static, so every parse shares them.
 */
package com.fenlara.lib.storage.database;

import android.content.Context;
import android.util.Log;

import com.fenlara.lib.util.PreferenceHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import org.xmlpull.v1.XmlPullParser;

public class DataVersion {
	public static final String TAG_DATAVERSION = "dataVersion";
	public static final String TAG_LASTUPDATE = "lastUpdate";
	private static final String TAG_APPLICATION = "application";
	private static final String TAG = "DataVersion";
	
	// Track position while reading the last update time with nextText
	private static boolean insideConfigurationTag = false; 
	/**
	 * Both flags are static, so they are reset once the configuration's lastUpdate is read, and a
	 * later parse or a later lastUpdate outside configuration does not match.
	 */
	private static boolean insidePreviousLastUpdateTag = false;
	
	/**
	 * Returns "" for any tag other than application. With a null context the value is returned but
	 * not saved.
	 */
	public static String readAndStoreDataVersionTag(Context context, XmlPullParser parser, String tag) {
		String dataVersion = "";
		if (tag.equalsIgnoreCase(TAG_APPLICATION)) {
			try {
				dataVersion = parser.getAttributeValue(null, "dataVersion");
				if (context != null) {
					PreferenceHelper.saveToSharedPreferences(context, TAG_DATAVERSION, dataVersion);
				}
			} catch (Exception e) {
				M2ALog.e(TAG, "DataVersion parse value fails:   " + Log.getStackTraceString(e));
			}
		}
		return dataVersion;
	}
	
	/**
	 * A configuration tag sets the flag, and the next lastUpdate reads its text, clears both flags
	 * and returns that text. Any other call returns null, as does a lastUpdate seen before any
	 * configuration. A configuration with no lastUpdate leaves the flag set for the next parse.
	 */
	public static String readAndStoreLastUpdateTag(Context context, XmlPullParser parser, String tag) {
		if (tag.equalsIgnoreCase("configuration")) {
			insideConfigurationTag = true; 
		}
		if (insideConfigurationTag && tag.equalsIgnoreCase("lastUpdate")) {
			insidePreviousLastUpdateTag = true; 
		}
		if (insidePreviousLastUpdateTag && tag.equalsIgnoreCase("lastUpdate")) {
			insideConfigurationTag = false;
			insidePreviousLastUpdateTag = false;
			try {
				// nextText moves the parser to the lastUpdate end tag, and any exception still
				// leaves both flags cleared and returns null.
				String lastUpdate = parser.nextText();
				if (context != null) {
					PreferenceHelper.saveToSharedPreferences(context, TAG_LASTUPDATE, lastUpdate);
				}
				return lastUpdate;
			} catch (Exception e) {
				M2ALog.e(TAG, "LastUpdate parse value fail:   " + Log.getStackTraceString(e));
			}
		}
		return null;
	}
	
}
