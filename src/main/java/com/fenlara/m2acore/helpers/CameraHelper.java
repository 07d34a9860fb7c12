package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Photos from the device camera.
 */
public class CameraHelper {

    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Starts the camera app on a new file for the photo, with request code 1, and returns the
     * file's path. When no camera app answers, shows the error message and returns null.
     */
    public static String takePhotoAndRetrieveAddress(Activity activity, String errorMessage) {
        File dir = activity.getExternalFilesDir(null);
        File photo = new File(dir != null ? dir : activity.getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        try {
            activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            M2AToastHelper.showToast(activity, errorMessage);
            return null;
        }
        return photo.getAbsolutePath();
    }
}
