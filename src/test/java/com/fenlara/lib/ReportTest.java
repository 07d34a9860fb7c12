/*
 * Checks the report tab hosted by MainActivity. The kind button, message text and location link
 * become an ACTION_SEND intent, and the photo comes from an ACTION_IMAGE_CAPTURE or ACTION_PICK
 * result. Location updates and permission requests follow the screen's life. Results are routed
 * through the group under the current child's id, and the activities that clicks start are read
 * from the group's shadow. Photos are real PNG files written where the app looks, so the image
 * shown is recognised by its width of 8.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ComponentCaller;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenlara.lib.app.ReportActivity;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.widget.TabBar;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The report tab: kind, text, location link, a photo from the camera or the gallery, the e-mail
 * intent, and the state kept across a pause.
 */
public class ReportTest extends AppTest {
    /**
     * Index of the report button on the tab bar.
     */
    private static final int REPORT_TAB = 3;
    private MainActivity main;
    /**
     * Starts made by the child screens are recorded on the group's shadow, so asserts read them
     * from here.
     */
    private ShadowActivity host;
    private TabBar tabs;

    @Before
    public void setUp() {
        main = startApp();
        host = shadowOf((Activity) main);
        tabs = (TabBar) main.findViewById(R.id.tabbar);
    }

    private ReportActivity openReport() {
        tabs.getButtonAt(REPORT_TAB).performClick();
        return (ReportActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Delivers a result the way the platform does for a child's request: to the group, under the
     * child's id (Robolectric's own delivery skips ActivityGroup's routing on SDK 35).
     */
    private void answer(int requestCode, int resultCode, Intent data) {
        // dispatchActivityResult is not public, so it is called by reflection. The first String
        // names the child, and the group uses it to pass the result on to the report screen; the
        // caller is null.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchActivityResult",
                ClassParameter.from(String.class, main.getLocalActivityManager().getCurrentId()),
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }

    private static File writeImage(File file) throws Exception {
        // The parent folder may not exist yet, and ImageIO cannot create the file without it.
        file.getParentFile().mkdirs();
        // A plain 8 by 6 RGB image is enough to show that the displayed bitmap came from this
        // file.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void waitForPhoto(ReportActivity report) {
        ImageView capture = (ImageView) report.findViewById(R.id.capture);
        // The photo appears asynchronously, so the test waits until the view holds a drawable.
        waitFor(() -> capture.getDrawable() != null);
        assertEquals(8, ((BitmapDrawable) capture.getDrawable()).getBitmap().getWidth()); // the file's own size
        assertEquals(View.VISIBLE, report.findViewById(R.id.close).getVisibility());
    }

    private Intent send(ReportActivity report) {
        report.findViewById(R.id.send_button).performClick();
        // The send button must start the intent at once, with no idling of the looper.
        Intent mail = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    @Test
    public void sendMailsTheKindTextAndMapLink() {
        ReportActivity report = openReport();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.4642);
        here.setLongitude(9.19);
        // Once the looper runs, the simulated fix reaches the report, and both of its coordinates
        // appear twice in the map link of the text below.
        shadowOf((LocationManager) report.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        // Selects the kind that the mail text names "Street".
        report.findViewById(R.id.button3).performClick();
        ((EditText) report.findViewById(R.id.message_text)).setText("Broken kerb");
        Intent mail = send(report);
        assertArrayEquals(new String[] { "report@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report type: Street\nBroken kerb\n"
                + "Position: https://www.google.it/maps/place/45.4642,9.19/@45.4642,9.19\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPhotoTakenShowsAndIsAttached() throws Exception {
        ReportActivity report = openReport();
        report.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = host.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Request code 1 marks a camera capture, and answer must use the same code.
        assertEquals(1, capture.requestCode);
        // The app chooses the output file; the test writes an image to that path before answering,
        // as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = writeImage(new File(output.getPath()));

        // A capture result carries no data intent; the app reads the photo from the file it chose.
        answer(1, Activity.RESULT_OK, null);
        waitForPhoto(report);
        // The attachment is a file URI of that same photo.
        assertEquals(Uri.fromFile(photo), send(report).getParcelableExtra(Intent.EXTRA_STREAM));

        // a second capture, cancelled, keeps the photo
        report.findViewById(R.id.camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.getNextStartedActivityForResult().intent.getAction());
        // A cancelled capture must leave the earlier photo and its attachment in place.
        answer(1, Activity.RESULT_CANCELED, null);
        assertEquals(Uri.fromFile(photo), send(report).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void kindTextAndPickedPhotoComeBackAfterThePause() throws Exception {
        // an image in the media store (Robolectric's), as a gallery app answers with it
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picked;
        try (Cursor row = main.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            row.moveToFirst();
            picked = writeImage(new File(row.getString(0)));
        }
        ReportActivity report = openReport();
        report.findViewById(R.id.button3).performClick();
        ((EditText) report.findViewById(R.id.message_text)).setText("Broken kerb");
        report.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Request code 2 marks a gallery pick; the result carries the content URI of the inserted
        // image.
        assertEquals(2, pick.requestCode);
        answer(2, Activity.RESULT_OK, new Intent().setData(uri));
        waitForPhoto(report);

        // Switching to the first tab and back yields a new report instance, checked below, so
        // kind, text and photo must come from saved state.
        tabs.getButtonAt(0).performClick();
        ReportActivity back = openReport();
        assertNotSame(report, back);
        waitForPhoto(back);
        Intent mail = send(back);
        // No location was simulated in this test, so the text has no position line.
        assertEquals("Report type: Street\nBroken kerb\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(picked), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void locationUpdatesStopWithTheScreenAndComeBackWithIt() {
        ReportActivity report = openReport();
        ShadowLocationManager locations = shadowOf((LocationManager) report.getSystemService(Context.LOCATION_SERVICE));
        // While shown, the report has exactly one GPS listener registered.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // what the group hands on to its screens when it stops and comes back
        main.getLocalActivityManager().dispatchStop();
        // dispatchStop must remove the listener, and dispatchResume must register it again.
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        main.getLocalActivityManager().dispatchResume();
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void onlyMissingPermissionsAreAskedAndTheAnswerReachesTheReport() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // an AR view asked for the camera before: the report still gets its own answer
        main.showEvvivoMap(new BaseItemList());
        ReportActivity report = openReport();
        ShadowActivity.PermissionsRequest location = shadowOf(report).getLastRequestedPermission();
        // On opening, the report asks only for coarse location, with code 11, and the request is
        // recorded on the report's own shadow.
        assertEquals(11, location.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, location.requestedPermissions);

        report.findViewById(R.id.camera).performClick();
        // The camera request is recorded on the group, names only CAMERA and uses code 1.
        ShadowActivity.PermissionsRequest camera = host.getLastRequestedPermission();
        assertEquals(1, camera.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, camera.requestedPermissions);
        // Drains the recorded starts, so the null check after the denial sees only what the app
        // starts.
        while (host.getNextStartedActivityForResult() != null) {
            // the permission dialogs Robolectric started
        }

        // The answer is sent to the group, which must pass it on to the report.
        main.onRequestPermissionsResult(1, camera.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        // A denial shows the permission warning toast and starts no capture.
        assertEquals(main.getString(R.string.warning_msg_permission_needed), ShadowToast.getTextOfLatestToast());
        assertNull(host.getNextStartedActivityForResult());

        main.onRequestPermissionsResult(1, camera.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        // A grant starts the capture right away.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.getNextStartedActivityForResult().intent.getAction());
    }
}
