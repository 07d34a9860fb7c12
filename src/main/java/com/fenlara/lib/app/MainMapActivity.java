/*
 * Shows a Google map of POI markers and itinerary polylines. Items come from three places: the
 * activity the parent MainActivity reports as previous, intent extras (map content, itineraries,
 * options JSON), and results from the category picker. onCreate and onActivityResult only fill the
 * fields baseItemList, favesItemList, itineraries and selectedItem. onResume clears the map and
 * redraws from those fields, and markers are placed by MapLoadActions once the map has loaded.
 * storeToIntent writes the current list back into the intent, and the static launch helpers build
 * the intent that starts this screen.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonSyntaxException;
import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.OptionMapBean;
import com.fenlara.lib.map.M2AMapCameraActions;
import com.fenlara.lib.map.MapLoadActions;
import com.fenlara.lib.map.MapStyleBean;
import com.fenlara.lib.map.MapStylePreferences;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.LocationHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.PreferenceHelper;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2AGooglePlayHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainMapActivity extends AppCompatActivity implements GoogleMap.OnMarkerClickListener {

    private static final String TAG = "Map";
    public static final String EXTRA_MAPCONTENT = "com.fenlara.extra.mapcontent";
    public static final String EXTRA_FAVOURITES = "com.fenlara.extra.favourites";
    public static final String EXTRA_ITINERARY = "com.fenlara.extra.itinerary";
    public static final String MAPTYPE_HYBRID = "hybrid";
    public static final String MAPTYPE_ROADMAP = "roadmap";
    /**
     * Source of the regular markers; every load path except the picker result runs it through
     * removeNonPoiItems.
     */
    public BaseItemList baseItemList = null;
    private ArrayList<Itinerary> itineraries = null;
    /**
     * Set only from a picker result that carries the favourites extra, and cleared by any picker
     * result without it.
     */
    private BaseItemList favesItemList = null;
    private boolean isMapItemFav = false; // true when the items come from the favourites
    private Category category = null;
    /**
     * These two values double as row indices of R.array.map_types in the type dialog.
     */
    private static final int STYLE_MAP = 0;
    private static final int STYLE_SATELLITE = 1;
    public static int MAP_BOUNDS_PADDING = 150;
    public static int MAP_ZOOM_LEVEL = 13;
    public GoogleMap googleMap;
    public NavBar topBar;
    /**
     * Index of the active map type; it preselects the matching row of the type dialog.
     */
    private int current = STYLE_MAP;
    private Item selectedItem = null;
    Activity previous = null;
    /**
     * Set to true after loading from intent extras; getPoiClickedItem resets it to false once it
     * finds the clicked key.
     */
    private boolean itemsFromIntent = false;
    private OptionMapBean tabMapBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_map);
        Log.d(TAG, "Map onCreate");
        MainActivity.isAudioStopped = false;

        // When Play services are unavailable, no setup runs and googleMap and topBar stay null;
        // onResume repeats the check before touching them.
        if (M2AGooglePlayHelper.checkPlayServices(this)) {
            // init must run first because every later call uses tabMapBean, googleMap or topBar.
            // The previous activity is read before the intent, and the intent is only read while
            // baseItemList is still null, so items from the previous activity take priority.
            init();
            M2AMapCameraActions.centerOnDefaultLocationFromTabBean(tabMapBean, googleMap);
            restyleMapAndTopBarWithMapOptions(tabMapBean, topBar);
            manageTypeButton(tabMapBean);
            retrieveItemsFromPreviousActivity();
            retrieveItemsFromExternalSource();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");
        if (M2AGooglePlayHelper.checkPlayServices(this)) {

            // Re-resolves the selection from the stored clicked key; if no loaded item matches,
            // selectedItem becomes null.
            if (selectedItem != null && !itemsFromIntent) {
                selectedItem = getPoiClickedItem();
            }

            // coming from an external source: select clicked item
            if (itemsFromIntent) {
                selectedItem = getPoiClickedItem();
                // get category and add that
                if (selectedItem != null) {
                    // The whole category of the clicked item is appended to the list, and the
                    // result is then filtered again to POIs.
                    category = DataAdapter.getInstance(getBaseContext()).getCategory(selectedItem.parent);
                    if (category != null) {
                        baseItemList.add(DataAdapter.getInstance(getBaseContext()).getList(category));
                    }
                }

                baseItemList = removeNonPoiItems(baseItemList);
            }

            // Returns at once when the map already exists; otherwise it creates it.
            instanziateMap();
            M2AMapCameraActions.centerOnDefaultLocationFromTabBean(tabMapBean, googleMap);
            // Removes every marker and polyline, so the redraw below does not stack on top of
            // earlier drawings.
            clearMarkers();

            // Each call to addMarkersAndMoveCamera or addItinerariesAndMoveCamera replaces the
            // map-loaded callback, so the itineraries' one is set first and markers replace it.
            if (itineraries != null && !itineraries.isEmpty()) {
                // Polylines are drawn immediately; only the camera move waits for the map-loaded
                // callback.
                addItinerary(itineraries);
                addItinerariesAndMoveCamera(itineraries);
            }

            if (baseItemList != null && baseItemList.size() > 0) {
                addMarkersAndMoveCamera(baseItemList, selectedItem);
            }

            if (favesItemList != null && favesItemList.size() > 0) {
                // When both lists hold items, the favourites' callback replaces the one set just
                // above, so only the favourites are placed.
                addMarkersAndMoveCamera(favesItemList, selectedItem);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * The options must be parsed before the map and the bar exist, because onCreate styles both
     * from them right after.
     */
    private void init() {
        tabMapBean = retrieveTabOptionsBean();
        googleMap = instanziateMap();
        topBar = setUpNavBar();
    }

    /**
     * In onResume no data are retrieve by itent. This method instead reads
     * item's key that currently clicked on the map
     *
     * @return selected item if exists
     */
    private Item getPoiClickedItem() {
        Item res = null;

        // The key is compared after trimming both sides. The first matching item is returned,
        // reloaded from DataAdapter by its key rather than taken from the list.
        String clickedItemKey = PreferenceHelper.getMapClickedItemKey();

        if (baseItemList != null && baseItemList.get() != null) {
            for (BaseItem i : baseItemList.get()) {
                if (i.key.trim().equals(clickedItemKey.trim())) {
                    res = DataAdapter.getInstance(getBaseContext()).getItem(i.key);
                    // Clearing the flag sends the next onResume into the first branch, so the
                    // category is not appended again.
                    itemsFromIntent = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * It's possible to launch this activity from external intents. If the
     * activity is called with intent only, the map is initialized with an list
     * that holds all the ilist's items and the optional itinerary
     */
    private void retrieveItemsFromExternalSource() {
        // Acts only when the previous activity supplied no list and the intent carries extras.
        if (baseItemList == null && getIntent() != null && getIntent().getExtras() != null) {
            Log.d(TAG, "Loading items from Itent");
            baseItemList = (BaseItemList) getIntent().getExtras().getSerializable(
                    EXTRA_MAPCONTENT);
            baseItemList = removeNonPoiItems(baseItemList);
            itemsFromIntent = true;

            if (baseItemList != null) {
                // This only registers a map-loaded callback; onResume later clears the map and
                // sets its own callback.
                addMarkersAndMoveCamera(removeNonPoiItems(baseItemList), selectedItem);
            }

            ArrayList<Itinerary> extraItinerary = (ArrayList<Itinerary>) getIntent().getExtras()
                    .getSerializable(EXTRA_ITINERARY);
            // Without an itinerary extra, any itineraries taken from the previous activity are
            // kept.
            if (extraItinerary != null) {
                itineraries = extraItinerary;
            }

            if (itineraries != null) {
                // Drawn now, but onResume clears the map and draws these again.
                addItinerary(itineraries);
            }
        }
    }

    /**
     * Map can be load from previous activity (Category) or from an external
     * source (Map & List button). If it coming from a category Activity, only
     * the intent holds the items to be display on the map. If it coming from
     * external source like Map & Category button it assumes that the intent to
     * be null while it needs to check if the previous activity was a list or
     * item tab or image grid activity
     */
    private void retrieveItemsFromPreviousActivity() {
        if (getParent() != null) {
            // The parent must be a MainActivity; any other parent throws ClassCastException.
            previous = ((MainActivity) getParent()).getPrevious();

            if (previous != null) {
                Log.d(TAG, "Checking for items in previous: " + previous);
                // isAssignableFrom matches any subclass of GenericListActivity, while the two
                // checks below use equals and match only those exact classes.
                if (GenericListActivity.class.isAssignableFrom(previous.getClass())) {
                    baseItemList = ((GenericListActivity) previous).getList();
                    baseItemList = removeNonPoiItems(baseItemList);
                    itineraries = ((GenericListActivity) previous).getItineraries();
                } else if (ItemTabActivity.class.equals(previous.getClass())
                        || ImageGrid.class.equals(previous.getClass())) {
                    Item item;

                    // retrieve list of items
                    if (ImageGrid.class.equals(previous.getClass())) {
                        item = ((ImageGrid) previous).getItem();
                        itineraries = ((ImageGrid) previous).getItineraries();
                    } else {
                        item = ((ItemTabActivity) previous).getItem();
                        itineraries = ((ItemTabActivity) previous).getItineraries();
                        // Only the item-tab path registers the itinerary camera callback at this
                        // point; onResume registers it for every path that has itineraries.
                        addItinerariesAndMoveCamera(itineraries);
                    }

                    // create list with the items of the item's category
                    if (item.isPoi()) {
                        baseItemList = new BaseItemList();
                        category = DataAdapter.getInstance(getBaseContext()).getCategory(item.parent);
                        baseItemList.add(DataAdapter.getInstance(getBaseContext()).getList(category));
                        baseItemList = removeNonPoiItems(baseItemList);
                        selectedItem = item;
                    }

                    // Writes the list and itineraries into the intent; nothing is written when
                    // baseItemList is still null.
                    storeToIntent();
                }
            }
        }
    }

    private OptionMapBean retrieveTabOptionsBean() {
        Bundle extras = getIntent().getExtras();
        OptionMapBean optionMapBean = null;

        // This is the key that transformIntentToLaunchMap writes.
        if ((extras != null) && (extras.containsKey("com.fenlara.extra.options"))) {
            try {
                String extraJson = extras.getString("com.fenlara.extra.options");
                optionMapBean = OptionMapBean.Builder.build(extraJson);
                Log.d(TAG, "Got options: " + extraJson);
            } catch (JsonSyntaxException e) {
                M2ALog.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
            }
        }

        return optionMapBean;
    }

    private void restyleMapAndTopBarWithMapOptions(MapStyleBean optionMapBean, NavBar topBar) {
        // The button starts hidden and is shown again only when the options ask for it.
        hideAugmentedRealityButton();

        // Missing options fall back to the last stored style; provided options are stored for
        // later launches that carry none.
        if (optionMapBean == null) {
            optionMapBean = MapStylePreferences.retrieveMapGeneralStyle();
        } else {
            MapStylePreferences.storeMapGeneralStyle(optionMapBean);
        }

        if (optionMapBean != null) {
            manageTopBarVisibility(optionMapBean, topBar);
            manageAugmentedRealityOptions(optionMapBean);
        }
    }

    private void manageTopBarVisibility(MapStyleBean mapStyleBean, NavBar topBar) {
        String styleId = mapStyleBean.getStyleId();
        if (!TextUtils.isEmpty(styleId)) {
            // Only an exact match with the hidden-navbar style id hides the bar; nothing here
            // shows it again.
            if (styleId.equals(getResources().getString(R.string.layout_hiddennavbar_style_id))) {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    private void manageAugmentedRealityOptions(MapStyleBean mapStyleBean) {
        String augmentedReality = mapStyleBean.getAugmentedReality();
        // Only the exact string "1" shows the button; any other value, or an empty one, hides it.
        if (!TextUtils.isEmpty(augmentedReality) && augmentedReality.equals("1")) {
            showAugmentedRealityButton();
        } else {
            hideAugmentedRealityButton();
        }
    }

    private void showAugmentedRealityButton() {
        topBar.showLeftAltBtn();
    }

    private void hideAugmentedRealityButton() {
        topBar.hideLeftAltBtn();
    }

    private void manageTypeButton(OptionMapBean optionMapBean) {
        // The type button works even without options; options only preset the type.
        findViewById(R.id.typebtn).setOnClickListener(mapTypeClickListener);

        if (optionMapBean != null) {
            String maptype = optionMapBean.getType();
            // For example, "hybrid" sets the satellite type and current becomes 1, so the dialog
            // preselects satellite. Any value other than the two names changes nothing.
            if (!maptype.isEmpty()) {
                if (maptype.equals(MAPTYPE_HYBRID)) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    current = STYLE_SATELLITE;
                } else if (maptype.equals(MAPTYPE_ROADMAP)) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    current = STYLE_MAP;
                }
            }
        }
    }

    @NonNull
    private NavBar setUpNavBar() {
        // Wires the left button to my location, the right button to the category picker, and the
        // alternate left button to the parent's item map.
        NavBar topBar = (NavBar) findViewById(R.id.topbar);
        topBar.setLeftBtnAction(myLocationClickListener);
        topBar.setRightBtnAction(pickCategoryClickListener);
        topBar.setLeftAltBtnAction(evvivoClickListener);

        return topBar;
    }

    /**
     * Keeps only the POI items of the list
     *
     * @param bs list of items
     * @return list holding only POI items, or null if bs is null
     */
    private BaseItemList removeNonPoiItems(BaseItemList bs) {
        // Builds a new list and leaves the input untouched; null gives null, and an empty list
        // gives an empty list.
        BaseItemList newList = null;
        if (bs != null) {
            newList = new BaseItemList();
            for (BaseItem item : bs.get()) {
                if (item.isPoi()) {
                    newList.add(item);
                }
            }
        }
        return newList;
    }

    /**
     * Lazy instanziate the map the first time it is needed. Returns
     * the instanziated map
     */
    private GoogleMap instanziateMap() {
        if (googleMap == null) {
            SupportMapFragment mySupportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
            // The map is configured once, when it is created: zoom controls on and the my-location
            // layer off. Centering on the user goes through the top bar button instead.
            googleMap = mySupportMapFragment.getMap();
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.setMyLocationEnabled(false);
        }

        return googleMap;
    }

    private View.OnClickListener myLocationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Centering on current location");
            centerOnMyLocation();
        }
    };

    private View.OnClickListener pickCategoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The picker receives the current list and the favourites flag, and its answer comes
            // back through onActivityResult.
            CategoryPickerActivity.launch(MainMapActivity.this, baseItemList, isMapItemFav);
        }
    };

    private View.OnClickListener evvivoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            M2ALog.d(TAG, "Firing up Evvivo Selection");
            // Does nothing while no list is loaded.
            if (baseItemList != null) {
                ((MainActivity) getParent()).showEvvivoMap(baseItemList);
            }
        }
    };

    /**
     * Center the map on my location
     */
    private void centerOnMyLocation() {
        Log.d(TAG, "Centering on current location");
        // When no location is available, the camera stays where it is; newLatLng moves the camera
        // without changing the zoom.
        Location location = LocationHelper.getLocation(this);
        if (location != null) {
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    // Map type selection dialog
    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Resources res = getResources();
            String[] items = res.getStringArray(R.array.map_types);

            AlertDialog.Builder builder = new AlertDialog.Builder(MainMapActivity.this);
            builder.setTitle(res.getString(R.string.map_type_select));
            // current preselects the active row; choosing a row updates both the map type and
            // current.
            builder.setSingleChoiceItems(items, current,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            // The dialog indices must follow the order of R.array.map_types.
                            if (item == STYLE_MAP) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                current = STYLE_MAP;
                            } else if (item == STYLE_SATELLITE) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                current = STYLE_SATELLITE;
                            }

                            // Dismissed after any choice; indices other than 0 and 1 change
                            // nothing.
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    };

    public void showItem(BaseItem item) {
        ((MainActivity) getParent()).showGenericItem(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult and resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Passed to the Play services helper so that results of its own requests are handled.
        M2AGooglePlayHelper.onActivityResult(requestCode, resultCode, this);

        // Reset on every result and set again only when a favourites extra arrives. onResume runs
        // after this method and redraws the map from the fields set here.
        isMapItemFav = false;

        // Only the picker's RESULT_OK carries new map content. Any other result leaves the lists
        // unchanged.
        if (resultCode == CategoryPickerActivity.RESULT_OK) {

            // A RESULT_OK without map content clears baseItemList, so no regular markers come back
            // on the next redraw.
            if (data.getSerializableExtra("com.fenlara.extra.mapcontent") != null) {
                baseItemList = (BaseItemList) data
                        .getSerializableExtra("com.fenlara.extra.mapcontent");
                Log.d(TAG, "Data is ok, items: " + baseItemList.size());

                // The new list is saved into the intent before it is drawn, so later reads of the
                // intent see the picker's choice.
                storeToIntent();
                clearMarkers();
                addMarkersAndMoveCamera(baseItemList, selectedItem);
            } else {
                baseItemList = null;
            }

            if (data.getSerializableExtra("com.fenlara.extra.itinerary") != null) {
                itineraries = (ArrayList<Itinerary>) data
                        .getSerializableExtra("com.fenlara.extra.itinerary");
                addItinerary(itineraries);
                // The camera moves right away rather than in a map-loaded callback.
                M2AMapCameraActions.moveOnItinerary(itineraries, googleMap);
            }

            if (data.getSerializableExtra("com.fenlara.extra.favourites") != null) {
                isMapItemFav = true;
                favesItemList = (BaseItemList) data
                        .getSerializableExtra("com.fenlara.extra.favourites");
                Log.d(TAG, "Data is ok, faveitems: " + favesItemList.size());

                // Clearing here also removes the markers and polylines drawn just above until
                // onResume redraws them.
                clearMarkers();
                addMarkersAndMoveCamera(this.favesItemList, selectedItem);
            } else {
                favesItemList = null;
            }
        }
    }

    private void clearMarkers() {
        // GoogleMap.clear removes markers, polylines and all other overlays, not only markers.
        googleMap.clear();
    }

    /**
     * Store list data to current android Intent
     */
    private void storeToIntent() {
        // Nothing is stored while the list is null; itineraries are stored even when null.
        if (baseItemList != null) {
            if (getIntent() != null) {
                Intent current = getIntent();
                current.putExtra(EXTRA_MAPCONTENT, baseItemList);
                current.putExtra(EXTRA_ITINERARY, itineraries);
                setIntent(current);
            }
        }
    }

    /**
     * Go through the list of item and "attach" them to points on the map View
     */
    private void addMarkersAndMoveCamera(BaseItemList items, Item selectedItem) {
        // Markers are placed by MapLoadActions once the map finishes loading; the map keeps a
        // single loaded callback, so the last call wins.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapLoadedCallback(new MapLoadActions(this, items, googleMap,
                selectedItem));
    }

    /**
     * Move the camera onto the itineraries once the map is loaded
     */
    private void addItinerariesAndMoveCamera(ArrayList<Itinerary> itineraries) {
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapLoadedCallback(new MapLoadActions(this, googleMap, itineraries));
    }

    /**
     * To show map marker title
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the default behavior of moving the camera does not
        // happen; the info window is opened here instead.
        if (!marker.isInfoWindowShown()) {
            marker.showInfoWindow();
        }
        return true;
    }

    /**
     * Show the itinerary on the map
     */
    private void addItinerary(ArrayList<Itinerary> itineraries) {
        for (Itinerary i : itineraries) {
            // Each itinerary uses its own alpha, color and thickness.
            PolylineOptions p = i.getLatLngPointList(i.alpha, i.color, i.thickness);
            googleMap.addPolyline(p);
        }
    }

    // ----------------------------------------------------------------------
    // Progress Bar
    // ----------------------------------------------------------------------

    public void showProgress(boolean value) {
        // Progress is shown in the top bar.
        topBar.showProgress(value);
    }

    public static Intent transformIntentToLaunchMap(@NonNull Intent intent, String mapTabConfJson, BaseItemList itemList) {
        // The list is put into the intent even when null; the options are added only when
        // non-empty.
        intent.putExtra(EXTRA_MAPCONTENT, itemList);

        // add extra options if exists
        if (!TextUtils.isEmpty(mapTabConfJson)) {
            intent.putExtra("com.fenlara.extra.options", mapTabConfJson);
        }

        return intent;
    }

    public static Intent transformIntentToLaunchMap(@NonNull Intent intent, @Nullable JSONObject mapTabConfJsonOb, BaseItemList itemList) {
        String mapTabConfJson = null;
        if (mapTabConfJsonOb != null) {
            // The JSON object is converted to a string; a null object adds no options extra.
            mapTabConfJson = mapTabConfJsonOb.toString();
        }
        return transformIntentToLaunchMap(intent, mapTabConfJson, itemList);
    }

    public static void launch(Activity activitySrc, String mapTabConfJson, BaseItemList itemList) {

        M2ALog.d(TAG, "launchMap");

        Intent i = new Intent(activitySrc, MainMapActivity.class);

        i = transformIntentToLaunchMap(i, mapTabConfJson, itemList);

        // The intent is started only when a source activity is given.
        if (activitySrc != null) {
            activitySrc.startActivity(i);
        }
    }
}
