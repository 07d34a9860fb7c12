package com.fenlara.lib.util;

import android.app.Activity;

import com.fenlara.lib.R;

public class GraphicUtils {

	/**
	 * Colours the status bar in the app's bar colour.
	 */
	public static void changeWindowsStatusBarColor(Activity activity) {
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.primary_dark));
	}
}
