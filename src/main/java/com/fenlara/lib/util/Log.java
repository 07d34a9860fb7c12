/*
 * Forwards each level to android.util.Log under the caller's tag; the one-argument error call uses
 * the fixed tag "M2A" instead.
 */
package com.fenlara.lib.util;

/**
 * The app's log, on android.util.Log.
 */
public class Log {
	private static final String TAG = "M2A";

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
