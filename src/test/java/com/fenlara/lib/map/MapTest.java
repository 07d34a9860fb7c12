/*
 * Exercises MainMapActivity, the category picker and the AR screen as the running app starts them.
 * Tests reach the map from the map tab (mapTab) or from a home list's map button (listMap), then
 * inspect the GoogleMap held in its googleMap field. Map content arrives asynchronously, so the
 * helpers idle the main looper and wait on marker counts or list sizes before asserting. Results a
 * device would route are replayed by hand: the picker is built from the intent the map started for
 * a result and its result goes to MainActivity's dispatchActivityResult; a permission answer goes
 * through onRequestPermissionsResult. locate stores the last known GPS location that the location
 * button and the AR screen read.
 */
package com.fenlara.lib.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenlara.lib.AppTest;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.app.MainMapActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.evvivo.EvvivoMainActivity;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The map screen, its category picker and the AR view, started as the app starts them.
 */
public class MapTest extends AppTest {

    /**
     * Throws ClassCastException if a screen other than the map is current, which makes a wrong
     * navigation fail loudly.
     */
    private static MainMapActivity current(MainActivity main) {
        return (MainMapActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Button 1 is the map tab.
     */
    private static MainMapActivity mapTab(MainActivity main) {
        ((TabBar) main.findViewById(R.id.tabbar)).getButtonAt(1).performClick();
        return current(main);
    }

    /** Opens the list of the home screen's entry with that key and taps its map button. */
    private static MainMapActivity listMap(MainActivity main, String key) {
        // The home list must be current when this is called. Its entries load asynchronously, so
        // they are awaited before searching; the locals are final for the lambdas.
        final GenericListActivity home = (GenericListActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> home.getList().size() > 0);
        // Every entry with the key is opened. With no match nothing is opened and the home list
        // itself is used below.
        for (BaseItem entry : home.getList()) {
            if (key.equals(entry.key)) {
                main.showGenericItem(entry);
            }
        }
        // Read again because showGenericItem replaced the current child with the entry's own list.
        final GenericListActivity list = (GenericListActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> list.getList().size() > 0);
        // This click swaps in MainMapActivity as the current child, which current() then casts.
        list.findViewById(R.id.navbar_right).performClick();
        return current(main);
    }

    /** Lets the map lay out (frames need the clock) and waits for that many markers. */
    private static void waitForMarkers(final GoogleMap map, final int count) {
        // Advancing the clock lets layout run. The count is then polled because markers are added
        // by a background task, as the progress test below shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> map.getMarkers().size() == count);
    }

    private static void locate(Context context, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Only the last known GPS location is set; no listener is sent an update.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void mapTabFollowsItsOptions() {
        MainMapActivity map = mapTab(startApp());
        // Expected camera and type are those of the map tab's options in the data the app starts
        // with; the zoom must match exactly.
        LatLng target = map.googleMap.getCameraPosition().target;
        assertEquals(45.4642, target.latitude, 1e-6);
        assertEquals(9.19, target.longitude, 1e-6);
        assertEquals(13, map.googleMap.getCameraPosition().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.googleMap.getMapType());
        // The map tab offers the AR button.
        assertEquals(View.VISIBLE, map.findViewById(R.id.navbar_leftalt).getVisibility());
    }

    @Test
    public void listMapShowsPlacesAndItineraryAndOpensTheTappedItem() {
        MainActivity main = startApp();
        MainMapActivity map = listMap(main, "cat_walk");
        // cat_walk gives two place markers and one itinerary.
        waitForMarkers(map.googleMap, 2);
        for (Marker marker : map.googleMap.getMarkers()) {
            // Each marker's icon must point at a file that exists.
            assertTrue(new File(marker.getIcon().getPath()).isFile());
        }
        assertEquals(1, map.googleMap.getPolylines().size());
        Polyline walk = map.googleMap.getPolylines().get(0);
        assertEquals(5, walk.getPoints().size());
        // KML lists longitude first, so latitude and longitude are checked separately to catch a
        // swap.
        assertEquals(45.4545, walk.getPoints().get(0).latitude, 1e-6);
        assertEquals(9.181, walk.getPoints().get(0).longitude, 1e-6);
        // walk.kml's StyleMap -> "walkNormal": KML colour ccd27619 (aabbggrr), width 6
        assertEquals(0xcc1976d2, walk.getColor());
        assertEquals(6, walk.getWidth(), 0);

        Marker tapped = map.googleMap.getMarkers().get(1);
        // The info-window listener is called directly, as a tap would call it.
        map.googleMap.getOnInfoWindowClickListener().onInfoWindowClick(tapped);
        // Idled so the item screen the listener starts is current before it is cast.
        shadowOf(Looper.getMainLooper()).idle();
        BaseItem item = ((ItemTabActivity) main.getLocalActivityManager().getCurrentActivity()).getItem();
        // The item shown must be the one at the tapped marker's position.
        assertEquals(tapped.getPosition().latitude, item.latitude, 1e-6);
    }

    @Test
    public void typeDialogSwitchesTheMapType() {
        MainMapActivity map = mapTab(startApp());
        map.findViewById(R.id.typebtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView types = dialog.getListView();
        // The map tab starts as satellite, so the dialog opens with position 1 checked; position 0
        // selects the normal type.
        assertEquals(1, types.getCheckedItemPosition());
        shadowOf(types).performItemClick(0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.googleMap.getMapType());
        // Choosing a type also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myLocationMovesTheCamera() {
        MainMapActivity map = mapTab(startApp());
        locate(map, 45.1, 9.5);
        // navbar_left is the location button; the camera must move to the stored location.
        map.findViewById(R.id.navbar_left).performClick();
        assertEquals(45.1, map.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(9.5, map.googleMap.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void pickerComesUpWithTheMapsListsAndRedrawsTheMap() {
        MainActivity main = startApp();
        MainMapActivity map = listMap(main, "cat_walk");
        waitForMarkers(map.googleMap, 2);
        map.findViewById(R.id.navbar_right).performClick();
        // Robolectric only records the request, so the picker is built by hand from the recorded
        // intent.
        Intent request = shadowOf(map).getNextStartedActivityForResult().intent;
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, request).setup().get();
        final ListView rows = picker.getListView();
        waitFor(() -> rows.getCount() > 0);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            BaseItem row = (BaseItem) rows.getItemAtPosition(i);
            // Each row reads as its type, its text, and a star when checked.
            titles.add(row.type + " " + row + (rows.isItemChecked(i) ? " *" : ""));
        }
        // Only Canal Walk, the list the map was opened from, starts checked.
        assertEquals("[2 Sights, 2 Events, 0 Culture, 2 Museums, 2 Food, 2 Canal Walk *, 11 Favourites]",
                titles.toString());

        shadowOf(rows).performItemClick(0);
        // Row 0 is clicked, then OK builds the result.
        picker.findViewById(R.id.okbtn).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(5, ((BaseItemList) result.getSerializableExtra(MainMapActivity.EXTRA_MAPCONTENT)).size());
        // Favourites were not picked, so that extra is absent.
        assertNull(result.getSerializableExtra(MainMapActivity.EXTRA_FAVOURITES));

        // As the device does: the result reaches the group with the child's id, the group hands it on.
        ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult",
                ClassParameter.from(String.class, main.getLocalActivityManager().getCurrentId()),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1),
                ClassParameter.from(Intent.class, result), ClassParameter.from(ComponentCaller.class, null),
                ClassParameter.from(String.class, "result"));
        // The marker count follows the five items of the result, and the itinerary is still drawn.
        waitForMarkers(map.googleMap, 5);
        assertEquals(1, map.googleMap.getPolylines().size());
    }

    @Test
    public void pickerChecksTheMapsListsWhenAnotherKeyMatchesNoRow() {
        MainActivity main = startApp();
        // The list handed to the picker is built straight from DataAdapter rather than from a map
        // screen.
        DataAdapter data = DataAdapter.getInstance(main);
        // the news list has no row in the picker, and its key comes first
        BaseItemList shown = data.getList(data.getCategory("cat_news"));
        shown.add(data.getList(data.getCategory("cat_walk")));
        CategoryPickerActivity.launch(main, shown, false);
        Intent request = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
        CategoryPickerActivity picker = Robolectric.buildActivity(CategoryPickerActivity.class, request).setup().get();
        final ListView rows = picker.getListView();
        waitFor(() -> rows.getCount() > 0);
        // The picker must pass over the first key, which matches no row, and still check the walk
        // at row 5.
        assertEquals("Canal Walk", rows.getItemAtPosition(5).toString());
        assertTrue(rows.isItemChecked(5));
    }

    @Test
    public void placesWhoseIconsAreNotCachedLeaveNoProgressShowing() {
        MainActivity main = startApp();
        // With the cached icons deleted, the markers' task cannot find any icon.
        for (File icon : new File(main.getCacheDir(), "media/image").listFiles()) {
            icon.delete();
        }
        MainMapActivity map = listMap(main, "cat_events");
        ArrayList<Runnable> tasks = new ArrayList<Runnable>();
        // From here on, submitted tasks are held in the list. The progress view can then be seen
        // while the markers' task is pending.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        final View progress = map.findViewById(R.id.navbar_progress);
        waitFor(() -> progress.getVisibility() == View.VISIBLE); // the markers' task has started
        // The held tasks run on this thread, and idling the looper then delivers their results.
        tasks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.googleMap.getMarkers().isEmpty());
        // The progress view is hidden again even though no marker could be drawn.
        assertEquals(View.GONE, progress.getVisibility());
    }

    private static void assertArViewShowsTheWalk(MainActivity main) throws Exception {
        // The AR button only starts an intent. The AR screen is built from it after a location is
        // stored, so it can read that location.
        Intent ar = shadowOf((Activity) main).getNextStartedActivity();
        locate(RuntimeEnvironment.getApplication(), 45.2, 9.3);
        EvvivoMainActivity view = Robolectric.buildActivity(EvvivoMainActivity.class, ar).setup().get();
        JSONArray pois = view.getArView().getPois();
        // getPois and getUserLocation return what EvvivoMainActivity handed to the ArView: here
        // the walk's two places.
        assertEquals(2, pois.length());
        assertEquals("Old Dock", pois.getJSONObject(0).getString("name"));
        assertEquals(45.453, pois.getJSONObject(0).getDouble("latitude"), 1e-5);
        // Index 0 of the user location is the latitude, matching the location set above.
        assertEquals(45.2, view.getArView().getUserLocation()[0], 1e-6);
    }

    @Test
    public void arButtonWithTheCameraShowsThePois() throws Exception {
        MainActivity main = startApp();
        listMap(main, "cat_walk").findViewById(R.id.navbar_leftalt).performClick();
        // With the camera allowed, the AR intent starts without any permission request.
        assertNull(shadowOf((Activity) main).getLastRequestedPermission());
        assertArViewShowsTheWalk(main);
    }

    @Test
    public void arButtonAsksForTheCameraThenShowsThePois() throws Exception {
        MainActivity main = startApp();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        listMap(main, "cat_walk").findViewById(R.id.navbar_leftalt).performClick();
        // Camera denied, so the button asks for it instead of starting the AR screen.
        String[] asked = shadowOf((Activity) main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Cleared so that assertArViewShowsTheWalk reads the intent started after the grant, not
        // an earlier one.
        shadowOf((Activity) main).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The answer is passed in by hand with the recorded request code; 0 equals
        // PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(shadowOf((Activity) main).getLastRequestedPermission().requestCode, asked,
                new int[] { 0 });
        assertArViewShowsTheWalk(main);
    }
}
