package com.fenlara.m2acore.helpers;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks that Google Play services, which the map needs, are there.
 */
public class M2AGooglePlayHelper {

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True when the services are available; else shows the services' own dialog when the user can
     * fix it, and returns false.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(result)) {
            availability.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        }
        return false;
    }

    /**
     * Closes the activity when the user did not fix the services in their dialog.
     */
    public static void onActivityResult(int requestCode, int resultCode, Activity activity) {
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST && resultCode != Activity.RESULT_OK) {
            activity.finish();
        }
    }
}
