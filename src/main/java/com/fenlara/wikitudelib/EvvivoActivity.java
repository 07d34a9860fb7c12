package com.fenlara.wikitudelib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.evvivo.architectandlib.ArView;

import org.json.JSONException;

/**
 * The augmented reality screen: the AR view with the world and the POIs it was started with.
 */
public class EvvivoActivity extends Activity {
    private static final String TAG = "Evvivo";
    public static final String EXTRA_WORLD = "com.fenlara.extra.evvivo.world";
    public static final String EXTRA_POIS = "com.fenlara.extra.evvivo.pois";

    protected ArView arView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arView = new ArView(this);
        setContentView(arView);
        arView.loadWorld(getIntent().getStringExtra(EXTRA_WORLD));
        try {
            arView.setPois(getIntent().getStringExtra(EXTRA_POIS));
        } catch (JSONException e) {
            Log.e(TAG, "Error reading the POIs: " + e.getMessage());
        }
    }

    public ArView getArView() {
        return arView;
    }

    /**
     * Starts an AR screen once the camera permission is granted.
     */
    public static class Builder {
        public static final int CAMERA_PERMISSION_REQUEST = 21;

        private final Activity activity;
        private final String world;
        private final Class<? extends EvvivoActivity> activityClass;
        /** The POIs as a JSON array, see ArView.setPois. */
        protected String pois = "[]";

        public Builder(Activity activity, String world, Class<? extends EvvivoActivity> activityClass) {
            this.activity = activity;
            this.world = world;
            this.activityClass = activityClass;
        }

        /**
         * Starts the AR screen at once with the camera permission, else asks for it.
         */
        public void startEvvivoWorldWithCheck() {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                start();
            } else {
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION_REQUEST);
            }
        }

        /**
         * Starts the AR screen when this builder's camera request was granted.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                start();
            }
        }

        private void start() {
            Intent intent = new Intent(activity, activityClass);
            intent.putExtra(EXTRA_WORLD, world);
            intent.putExtra(EXTRA_POIS, pois);
            activity.startActivity(intent);
        }
    }
}
