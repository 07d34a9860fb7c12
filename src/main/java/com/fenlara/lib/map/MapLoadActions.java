/*
 * Waits for the map to finish loading, then either frames a list of itineraries or places one
 * marker per item and wires the info window adapter and click listener to those markers. In item
 * mode, SetAllMarkersAsyncTask builds MarkerOptions in the background, where icon files are looked
 * up in the asset cache. In onPostExecute on the UI thread it then adds the markers, fills the
 * marker-to-item map and computes the bounds. selectedMarker and globalBounds are fields of the
 * outer object that this task writes and cameraActions reads, so the camera only moves after all
 * markers exist. The activity, map and overlay view are held weakly and checked before use.
 */
package com.fenlara.lib.map;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.app.MainMapActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapLoadActions implements GoogleMap.OnMapLoadedCallback {
  private static final String TAG = MapLoadActions.class.getSimpleName();
  /**
   * Weak so that a pending load callback or task does not keep the activity, map or overlay alive
   * after the screen is closed.
   */
  private WeakReference<MainMapActivity> activityRef;
  private WeakReference<GoogleMap> googleMapRef;
  private WeakReference<View> myContentsViewRef;
  private BaseItemList baseItemsList;
  private ArrayList<Itinerary> itineraries;
  private Item selectedItem = null;
  private Marker selectedMarker = null;
  /**
   * Set by whichever constructor ran, and onMapLoaded switches on it.
   */
  public ACTIONS_MODE actualActionMode = ACTIONS_MODE.LOAD_ITEMS;
  private LatLngBounds globalBounds;

  public enum ACTIONS_MODE {LOAD_ITEMS, LOAD_ITINERARY}

  public MapLoadActions(@NonNull MainMapActivity mainMapActivity, @NonNull GoogleMap googleMap, @NonNull ArrayList<Itinerary> itineraries) {
    init(mainMapActivity, googleMap);
    actualActionMode = ACTIONS_MODE.LOAD_ITINERARY;
    this.itineraries = itineraries;
  }

  public MapLoadActions(@NonNull MainMapActivity mainMapActivity, @NonNull BaseItemList baseItems, @NonNull GoogleMap googleMap, Item selectedItem) {
    init(mainMapActivity, googleMap);
    baseItemsList = baseItems;
    this.selectedItem = selectedItem;
    actualActionMode = ACTIONS_MODE.LOAD_ITEMS;
  }

  private void init(@NonNull MainMapActivity mainMapActivity, @NonNull GoogleMap googleMap) {
    activityRef = new WeakReference<MainMapActivity>(mainMapActivity);
    googleMapRef = new WeakReference<GoogleMap>(googleMap);
  }

  @Override
  public void onMapLoaded() {

    if (activityRef.get() != null && googleMapRef.get() != null) {
      // Inflated without a parent because it is only handed to the info window adapter and never
      // attached to a layout.
      myContentsViewRef = new WeakReference<View>(activityRef.get().getLayoutInflater().inflate(R.layout.map_overlay, null));

      switch (actualActionMode) {
        case LOAD_ITEMS:
          // Marker icons need file lookups, so marker preparation runs off the UI thread.
          new SetAllMarkersAsyncTask(googleMapRef.get(), activityRef.get()).execute();
          break;
        case LOAD_ITINERARY:
          M2AMapCameraActions.moveOnItinerary(itineraries, googleMapRef.get());
          break;
      }
    }
  }

  /**
   * Items that yield no options, or that throw while being built, are skipped, so the result can
   * hold fewer entries than the list. An empty result makes onPostExecute add nothing to the map.
   */
  private HashMap<MarkerOptions, BaseItem> buildMarkerOptionsItemsMap() {
    HashMap<MarkerOptions, BaseItem> allMarkerOptionsItemMap = new HashMap<>();
    MarkerOptions markerOptions;
    if (baseItemsList != null) {
      for (BaseItem item : baseItemsList) {
        try {
          markerOptions = buildMarkerOptions(item);
          if (markerOptions != null) {
            allMarkerOptionsItemMap.put(markerOptions, item);
          }
        } catch (Exception e) {
          M2ALog.e(TAG, Log.getStackTraceString(e));
        }
      }
    }

    return allMarkerOptionsItemMap;
  }

  /**
   * Returns the new marker when its item's trimmed key equals the selected item's trimmed key, and
   * otherwise the marker passed in. It is called once per added marker, so when several items
   * match, the last one iterated wins. With no selected item, the value passed in comes straight
   * back.
   */
  private Marker chooseSelectedItem(Marker selectedMarker, BaseItem item, Marker marker) {
    if (selectedItem != null && item.key.trim().equals(selectedItem.key.trim())) {
      selectedMarker = marker;
    }
    return selectedMarker;
  }

  private MarkerOptions buildMarkerOptions(BaseItem item) throws Exception {
    Log.i(TAG, "buildMarkerOptions: with item:" + item.toString());
    BitmapDescriptor bitmapDescriptor = retrieveBitmapDescriptorForIcon(activityRef.get(), item);

    MarkerOptions markerOptions = null;
    // An item whose latitude or longitude is exactly 0, or that has no icon, gets no marker.
    if (bitmapDescriptor != null && item.latitude != 0 && item.longitude != 0) {
      markerOptions = new MarkerOptions().position(
        new LatLng(item.latitude, item.longitude)).icon(bitmapDescriptor);
    }

    return markerOptions;
  }

  private BitmapDescriptor retrieveBitmapDescriptorForIcon(Activity activity, BaseItem item) {
    Log.i(TAG, "retrieveBitmapDescriptorForIcon");
    BitmapDescriptor bitmapDescriptor;
    // Favourites always use the bundled favourite icon. Other items need a PNG file that is
    // already cached.
    if (item.isfave) {
      bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_favorite);
    } else {
      bitmapDescriptor = retrieveBitmapDescriptorFromUrl(activity, item);
    }
    return bitmapDescriptor;
  }

  private BitmapDescriptor retrieveBitmapDescriptorFromUrl(Activity activity, BaseItem item) {
    Log.i(TAG, "retrieveBitmapDescriptorFromUrl");
    BitmapDescriptor bitmapDescriptor = null;
    // Only the local file for this size-aware URL is checked and nothing is downloaded here, so an
    // icon that is not cached leaves the item without a marker.
    String urlString = DbGenerator.sizeAwareUrl(M2aApp.getInstance(), item.iconMap, DbGenerator.SIZE_ICONMAP, DbGenerator.IMG_PNG);
    if (!TextUtils.isEmpty(urlString)) {
      File bitmapFile = AssetHelper.getInstance(activity).getBitmapFile(urlString);
      if (bitmapFile != null && bitmapFile.exists()) {
        bitmapDescriptor = BitmapDescriptorFactory.fromPath(bitmapFile.getAbsolutePath());
      } else {
        M2ALog.e(TAG, "Attention there is a problem with poi image");
      }
    }
    return bitmapDescriptor;
  }

  /**
   * Order matters here. First every marker is fitted into view. Then, if a selected marker was
   * found, the camera jumps onto it at MAP_ZOOM_LEVEL and its info window opens. A null
   * globalBounds skips the first step.
   */
  private void cameraActions(LatLngBounds globalBounds) throws IllegalStateException {
    M2AMapCameraActions.centerOnAveragePoint(googleMapRef.get(), globalBounds);
    M2AMapCameraActions.centerOnPointActions(googleMapRef.get(), selectedMarker);
  }

  public Item getSelectedItem() {
    return selectedItem;
  }

  public void setSelectedItem(Item selectedItem) {
    this.selectedItem = selectedItem;
  }

  private void setGoogleMapProperties(Map<Marker, BaseItem> allMarkerItemMap) {
    // The listener and the adapter share allMarkerItemMap, so a click and the drawn window resolve
    // a marker to the same item.
    googleMapRef.get().setOnInfoWindowClickListener(new M2AOnInfoWindowClickListener(activityRef.get(), allMarkerItemMap));

    View myContentsView = myContentsViewRef.get();
    // Inflate a fresh overlay view if the weak reference has been cleared
    if (myContentsView == null && activityRef.get() != null) {
      myContentsView = activityRef.get().getLayoutInflater().inflate(R.layout.map_overlay, null);
    }
    googleMapRef.get().setInfoWindowAdapter(new MapInfoWindowAdapter(googleMapRef.get(), allMarkerItemMap, myContentsView));
  }

  /**
   * An inner class rather than a static one because it calls the outer map-building and camera
   * methods and writes selectedMarker and globalBounds on the outer object.
   */
  public class SetAllMarkersAsyncTask extends AsyncTask<Void, Void, Void> {
    HashMap<MarkerOptions, BaseItem> markerOptionsBaseItemHashMap;
    private final WeakReference<MainMapActivity> activityRef;
    private final WeakReference<GoogleMap> googleMapRef;

    public SetAllMarkersAsyncTask(GoogleMap googleMap, MainMapActivity mainMapActivity) {
      activityRef = new WeakReference<MainMapActivity>(mainMapActivity);
      googleMapRef = new WeakReference<GoogleMap>(googleMap);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (activityRef.get() != null) {
        // The progress indicator shows during the background work, and onPostExecute hides it
        // again.
        activityRef.get().showProgress(true);
      }
    }

    @Override
    protected Void doInBackground(Void... params) {

      if (activityRef.get() != null) {
        if (googleMapRef.get() != null) {
          // If the activity or the map is gone, the map stays null and onPostExecute adds nothing.
          // An overlay view collected meanwhile is inflated again in setGoogleMapProperties.
          markerOptionsBaseItemHashMap = buildMarkerOptionsItemsMap();
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // Also when no item got a marker
      if(activityRef.get() != null){
        activityRef.get().showProgress(false);
      }
      if (markerOptionsBaseItemHashMap != null && !markerOptionsBaseItemHashMap.isEmpty()) {
        BaseItem item;
        Marker marker;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Map<Marker, BaseItem> allMarkerItemMap = new HashMap<>();
        // Bounds, marker map and selected marker are all built in one pass. addMarker runs here
        // because the Maps API must be called on the UI thread.
        for (MarkerOptions markerOptions : markerOptionsBaseItemHashMap.keySet()) {
          builder.include(markerOptions.getPosition());
          marker = googleMapRef.get().addMarker(markerOptions);
          item = markerOptionsBaseItemHashMap.get(markerOptions);
          selectedMarker = chooseSelectedItem(selectedMarker, item, marker);
          allMarkerItemMap.put(marker, item);
        }
        try {
          // If this fails, globalBounds keeps its previous value, which may be null.
          globalBounds = builder.build();
        } catch (Exception e) {
          M2ALog.e(TAG, Log.getStackTraceString(e));
        }

        setGoogleMapProperties(allMarkerItemMap);

        try {
          cameraActions(globalBounds);
        } catch (IllegalStateException e) {
          M2ALog.e(TAG, Log.getStackTraceString(e));
        }
      }
    }
  }
}
