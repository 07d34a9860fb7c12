/*
 * Static wrappers that pass tag and message unchanged to android.util.Log at verbose, debug and
 * error levels.
 */
package com.fenlara.m2acore.helpers;

import android.util.Log;

/**
 * The core library's log, on android.util.Log.
 */
public class M2ALog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
