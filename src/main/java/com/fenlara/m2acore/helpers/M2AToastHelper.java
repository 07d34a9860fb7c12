/*
 * Shows messages as long-duration toasts on an activity context; the warning variant displays its
 * message exactly as showToast does.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.widget.Toast;

public class M2AToastHelper {

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showWarningToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

}
