/*
 * Builds a report from one of five categories, free text, an optional photo and the current
 * position, and hands it to an email app. The chosen category, photo paths and text are written to
 * this activity's private preferences on every pause and read back on every start, so they survive
 * leaving or recreating the screen. Camera capture and location updates both start from the
 * permission callback, told apart by request code 1 or 11, and location updates are removed on
 * stop. Photos are decoded off the main thread by ImageLoader, downscaled toward 500×500 before
 * display.
 */
package com.fenlara.lib.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.util.TrackAnalytics;
import com.fenlara.m2acore.helpers.CameraHelper;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.m2acore.helpers.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to report a scenario
 */
public class ReportActivity extends AppCompatActivity implements PermissionHelper.ActionAfterCheckingPermissionCallback {

    private final String TAG = "Report";

    private Tracker mGaTracker;

    /**
     * The five category buttons, filled by setupButtons; entry i belongs to category i + 1,
     * matching buttonSelected.
     */
    View topButtons[] = new View[5];

    /**
     * Request codes that tell camera and gallery results apart in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    static final int REQUEST_IMAGE_GALLERY = 2;
    // Camera
    ImageView cameraImage;
    TextView cameraText;
    // Capture
    ImageView captureImage;
    ImageView galleryImage;
    // Close
    ImageView closeButton;
    // Send button
    Button sendButton;
    // edit text
    EditText messageText;

    /**
     * Shown while ImageLoader decodes, hidden again by both showImage and clearImage.
     */
    ProgressBar imageProgressBar;

    // Last button selected
    int buttonSelected = 1;
    // email address to sent the mail
    String emailAddress = "";

    /**
     * Path of the attached image; null means no attachment. ImageLoader decodes it and the send
     * handler attaches it.
     */
    String currentPhotoPath;

    /**
     * The file the camera was asked to write, taken as the photo only once the capture succeeds.
     */
    String capturePhotoPath;

    /**
     * Registered on start, removed on stop.
     */
    LocationListener locationListener;

    /**
     * Both coordinates stay 0 until a last known location or an update arrives.
     */
    double userCurrentLongitude;

    double userCurrentLatitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        // retrieve email from config file
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The email address comes from the options JSON; if parsing fails it keeps its default and
        // the log message is all that reports it.
        if (extras != null && extras.containsKey("com.fenlara.extra.options")) {
            try {
                JSONObject options = new JSONObject(extras.getString("com.fenlara.extra.options"));
                emailAddress = options.optString("email");
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
            }
        }
        // init gui
        cameraImage = (ImageView) findViewById(R.id.camera);
        cameraText = (TextView) findViewById(R.id.camera_text);
        galleryImage = (ImageView) findViewById(R.id.gallery);
        captureImage = (ImageView) findViewById(R.id.capture);
        closeButton = (ImageView) findViewById(R.id.close);
        sendButton = (Button) findViewById(R.id.send_button);
        messageText = (EditText) findViewById(R.id.message_text);
        imageProgressBar = (ProgressBar) findViewById(R.id.image_progress);
        
        // setupButtons must run first, because updateButtons reads the topButtons entries, which
        // are null until they are filled.
        setupButtons();
        updateButtons();

        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImage();
            }
        });
        /** gallery */
        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back to onActivityResult under REQUEST_IMAGE_GALLERY.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, REQUEST_IMAGE_GALLERY);
            }
        });
        /** send */
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create subject, text and image attachment
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("application/image");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.report_subject_label));
                // The body is the category line, then the user's text, then an optional map link.
                String completeText  = getResources().getString(R.string.report_type_label)+" "+getReportType()+"\n";
                completeText = completeText + messageText.getEditableText().toString()+"\n";
                // The link is added only when both coordinates are non-zero, so it is left out
                // before any fix; with latitude 45.1 and longitude 9.2 both the place part and the
                // "@" part read "45.1,9.2".
                if(userCurrentLatitude != 0 && userCurrentLongitude!=0) {
                    completeText = completeText +getResources().getString(R.string.report_maplink)
                            +" https://www.google.it/maps/place/"+userCurrentLatitude+","+userCurrentLongitude
                            +"/@"+userCurrentLatitude+","+userCurrentLongitude+"\n";
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, completeText);
                // The photo is attached as a file URI only when a path is set; otherwise the mail
                // carries text alone.
                if (currentPhotoPath != null)
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + currentPhotoPath));
                try {
                    // When no app can handle the intent, a toast is shown instead of a crash.
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ReportActivity.this, R.string.report_error_email, Toast.LENGTH_LONG).show();
                }
            }
        });

        String trackId = getResources().getString(R.string.ga_trackingId);
        mGaTracker = TrackAnalytics.getTracker(trackId, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled pick or capture leaves the
        // current image and paths as they were.
        if (resultCode == RESULT_OK) {
            ImageLoader loader = new ImageLoader();
            // The camera result carries no path. The loader uses the path given to the camera when
            // it was launched.
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                currentPhotoPath = capturePhotoPath;
                loader.execute();
            } else if (requestCode == REQUEST_IMAGE_GALLERY) {
                // The gallery returns a content URI; the MediaStore DATA column of its first row
                // gives the file path that ImageLoader needs.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                currentPhotoPath = cursor.getString(columnIndex);
                cursor.close();
                // Writing the new path at once means a restoreState from a later onStart reloads
                // this image rather than an older one.
                saveState();
                loader.execute();
            }
        }
    }

    /** buttons */
    private void setupButtons() {
        topButtons[0] = findViewById(R.id.button1);
        topButtons[1] = findViewById(R.id.button2);
        topButtons[2] = findViewById(R.id.button3);
        topButtons[3] = findViewById(R.id.button4);
        topButtons[4] = findViewById(R.id.button5);
        View.OnClickListener topButtonsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button id maps to its category number 1–5; an unknown id leaves the
                // selection unchanged, and the highlight is redrawn either way.
                switch (v.getId()) {
                    case R.id.button1:
                        buttonSelected = 1;
                        break;
                    case R.id.button2:
                        buttonSelected = 2;
                        break;
                    case R.id.button3:
                        buttonSelected = 3;
                        break;
                    case R.id.button4:
                        buttonSelected = 4;
                        break;
                    case R.id.button5:
                        buttonSelected = 5;
                        break;
                    default:
                        break;
                }
                updateButtons();
            }
        };
        for (View b : topButtons) {
            b.setOnClickListener(topButtonsListener);
        }
    }
    // update buttons
    private void updateButtons() {
        // Every button is reset before one is highlighted, so exactly one is shown as selected;
        // buttonSelected must stay within 1–5 for the index to be valid.
        for (View b : topButtons) setSelected(b, false);
        setSelected(topButtons[buttonSelected - 1], true);
    }

    private void setSelected(View v, boolean sel) {
        // The label is found by the "buttonText" tag, so each button's layout must tag its text
        // view that way.
        TextView textView = (TextView) v.findViewWithTag("buttonText");
        if (sel) {
            v.setBackgroundColor(getResources().getColor(R.color.report_icon_bg_sel));
            textView.setTextColor(getResources().getColor(R.color.report_icon_text_sel));
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.report_icon_bg));
            textView.setTextColor(getResources().getColor(R.color.report_icon_text));
        }
    }

    private String getReportType(){
        String result = "";
        // Category numbers 1–5 map to their label strings; any other value returns the initial
        // blank result.
        switch (buttonSelected){
            case 1:
                result = getResources().getString(R.string.report_trash);
                break;
            case 2:
                result = getResources().getString(R.string.report_sidewalk);
                break;
            case 3:
                result = getResources().getString(R.string.report_street);
                break;
            case 4:
                result = getResources().getString(R.string.report_green_area);
                break;
            case 5:
                result = getResources().getString(R.string.report_light);
                break;
        }

        return result;
    }

    private void setupLocationManager(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationManager!=null){
            // The last GPS fix, if there is one, seeds the coordinates so a report sent before the
            // first update can still carry a map link.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(lastKnownLocation!=null){
                userCurrentLongitude = lastKnownLocation.getLongitude();
                userCurrentLatitude = lastKnownLocation.getLatitude();
            }
            // Updates come at most every 2000 ms and only after a move of 15 m; the listener is
            // kept in a field so onStop can remove it.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    2000,
                    15,
                    locationListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            userCurrentLongitude = location.getLongitude();
                            userCurrentLatitude = location.getLatitude();
                        }

                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        public void onProviderEnabled(String provider) {
                        }

                        public void onProviderDisabled(String provider) {
                        }
                    });
        }
    }

    /** image */

    private void clearImage() {
        // Removing the image also clears currentPhotoPath, so a later send attaches nothing.
        captureImage.setImageBitmap(null);
        currentPhotoPath = null;
        closeButton.setVisibility(View.INVISIBLE);
        cameraImage.setVisibility(View.VISIBLE);
        cameraText.setVisibility(View.VISIBLE);
        galleryImage.setVisibility(View.VISIBLE);
        imageProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The camera, gallery and hint controls are hidden while a picture is shown; the close button
     * is the way back to them.
     */
    private void showImage(Bitmap imageBitmap) {
        captureImage.setImageBitmap(imageBitmap);
        closeButton.setVisibility(View.VISIBLE);
        cameraImage.setVisibility(View.INVISIBLE);
        cameraText.setVisibility(View.INVISIBLE);
        galleryImage.setVisibility(View.INVISIBLE);
        imageProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The close button is left as it is, so a previously shown image can still be cleared while a
     * new one loads.
     */
    private void showImageLoader() {
        imageProgressBar.setVisibility(View.VISIBLE);
        cameraImage.setVisibility(View.INVISIBLE);
        cameraText.setVisibility(View.INVISIBLE);
        galleryImage.setVisibility(View.INVISIBLE);
    }

    /** save the state of the activity */
    private void saveState() {

        // getPreferences keeps these values private to this activity, apart from the messages
        // preference file.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("buttonSelected", buttonSelected);
        editor.putString("currentPhotoPath", currentPhotoPath);
        editor.putString("capturePhotoPath", capturePhotoPath);
        editor.putString("messageText", messageText.getEditableText().toString());
        editor.commit();
    }

    private void restoreState() {

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        // A missing entry falls back to category 1, the same as the field's initial value.
        buttonSelected = prefs.getInt("buttonSelected", 1);
        updateButtons();
        currentPhotoPath = prefs.getString("currentPhotoPath" ,null);
        capturePhotoPath = prefs.getString("capturePhotoPath", null);
        // The image is decoded again on each start, since the bitmap itself is not stored.
        if(currentPhotoPath!=null) new ImageLoader().execute(currentPhotoPath);

        String text = prefs.getString("messageText", null);
        messageText.setText(text);


    }

    @Override
    public void onStart() {
        super.onStart();

        mGaTracker.setScreenName("[Tab](Reports)");
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Location permission is requested before state is restored; both run on every start.
        launchLocationRequests();
        restoreState();
    }

    @Override
    public void onStop() {
        // Only updates from the listener created last are removed; onStart asks for them again.
        super.onStop();
        // onStart asks for the updates again
        if (locationListener != null)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    // save the status everytime the activity lose the focus
    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause captures the category, text and both paths before the camera, the
        // gallery or the email app comes to the front.
        saveState();
    }


    // image loader
    private class ImageLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            showImageLoader();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The path is read from currentPhotoPath, not from params, so the field must be set
            // before execute is called.
            Bitmap thumbnail = null;
            try {
                thumbnail = decodeSampledBitmapFromFilePath(currentPhotoPath, 500, 500);
            } catch (OutOfMemoryError e) {
                thumbnail = null;
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap imageBitmap) {
            // Null means either an out-of-memory failure or a file BitmapFactory could not decode;
            // both clear the image and show the memory toast.
            if (imageBitmap != null) {
                showImage(imageBitmap);
            } else {
                clearImage();
                Toast.makeText(ReportActivity.this, R.string.report_error_memory, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void launchCamera() {
        // This activity must be hosted by MainActivity, which runs the camera permission check for
        // it.
        MainActivity parent = (MainActivity) getParent();
        parent.launchCameraFromMainActivityForCheckPermission(this);
    }

    private void launchLocationRequests() {
        // Request code 11 marks location, which onRequestPermissionsResult and
        // doActionPostPermissionCallback both expect.
        PermissionHelper.checkAndStartOperations(
                this,
                11,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
        );
    }

    @Override
    public void doActionPostPermissionCallback(Object... objects) {
        // The first element is the request code: 1 starts a camera capture, any other code sets up
        // location updates.
        if (objects != null && objects.length > 0) {
            Integer permissionReq = (Integer) objects[0];
            // check camera permission

            if (permissionReq == 1) {
                // The photo path is stored before the capture returns. onActivityResult then loads
                // from it with no data from the result intent; a cancelled capture keeps the photo
                // there was.
                capturePhotoPath = CameraHelper.takePhotoAndRetrieveAddress(this, getString(R.string.report_error_camera));
                return;
            }

            // check location permission
            setupLocationManager();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1: camera, 11: location
        if (requestCode == 1 || requestCode == 11) {

            // Only when every grant succeeds is the request code passed on; otherwise a toast
            // explains that the permission is needed.
            if (PermissionHelper.verifyPermissions(grantResults))
                doActionPostPermissionCallback(requestCode);
            else
                M2AToastHelper.showToast(this, getString(R.string.warning_msg_permission_needed));
        }
    }

    // static utils method

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Finds the largest power of two that still leaves the half-size image above the requested
        // size in both dimensions; for a 4000×3000 image and 500×500 the halves are 2000×1500 and
        // the loop gives 4, so the decoded image is 1000×750.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the limits in both dimensions, such as 400×300, keeps a factor
        // of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFilePath(String pathfile, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is used before the sample
        // size is known.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathfile, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the reduced size; BitmapFactory returns null when
        // the file cannot be decoded.
        return BitmapFactory.decodeFile(pathfile, options);
    }
}
