package com.fenlara.m2acore.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: an operation starts at once when its permissions are granted, else after
 * the user grants them.
 */
public class PermissionHelper {

    public static final int GENERAL_PERMISSION_REQUEST_CODE = 100;
    public static final String[] MANIFEST_INITIAL_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public interface ActionAfterCheckingPermissionCallback {
        void doActionPostPermissionCallback(Object... objects);
    }

    /**
     * With every permission granted, calls the activity's doActionPostPermissionCallback with the
     * request code; else asks for the missing ones, whose answer reaches the activity's
     * onRequestPermissionsResult.
     */
    public static <T extends Activity & ActionAfterCheckingPermissionCallback> void checkAndStartOperations(T activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            activity.doActionPostPermissionCallback(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * True when there are results and all of them are grants.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
