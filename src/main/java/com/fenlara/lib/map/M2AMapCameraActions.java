/*
 * Moves or animates a GoogleMap camera from four kinds of input: a bounds box, a single marker, a
 * set of itinerary points, and an option bean that holds coordinates and zoom as text. Itinerary
 * framing puts every point into one LatLngBounds and reuses the bounds helper, so both paths share
 * the MAP_BOUNDS_PADDING margin. Text values are parsed here, and parse failures are caught and
 * logged rather than passed back to callers.
 */
package com.fenlara.lib.map;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.fenlara.lib.app.MainMapActivity;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.OptionMapBean;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;

public class M2AMapCameraActions {
  private final static String TAG = M2AMapCameraActions.class.getSimpleName();
  /**
   * Animates so the whole box fits inside the view with the padding, and does nothing when either
   * argument is null. A bounds update like this needs a map that has already been laid out, which
   * is why IllegalStateException is declared for callers to catch.
   */
  public static void centerOnAveragePoint(GoogleMap googleMap, LatLngBounds globalBounds) throws IllegalStateException {
    if (globalBounds != null && googleMap != null) {
      CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(globalBounds, MainMapActivity.MAP_BOUNDS_PADDING);
      googleMap.animateCamera(cu);
    }
  }

  /**
   * Jumps without animation so the marker sits centred at MAP_ZOOM_LEVEL, then opens its info
   * window, which is drawn through whatever InfoWindowAdapter is installed on the map.
   */
  public static void centerOnPointActions(GoogleMap googleMap, Marker selectedMarker) {
    if (selectedMarker != null && googleMap != null) {
      CameraPosition cameraPosition = new CameraPosition.Builder().target(selectedMarker.getPosition()).zoom(MainMapActivity.MAP_ZOOM_LEVEL).build();
      googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
      selectedMarker.showInfoWindow();
    }
  }

  public static void moveOnItinerary(ArrayList<Itinerary> itineraries, GoogleMap googleMap) {
    if (itineraries != null && itineraries.size() > 0) {
      LatLngBounds.Builder builder = new LatLngBounds.Builder();
      for (Itinerary itinerary : itineraries) {
        ArrayList<Coord> pointList = itinerary.getPointList();
        for (Coord coord : pointList) {
          builder.include(new LatLng(coord.latitude, coord.longitude));
        }
      }
      // build() throws IllegalStateException when no point was included, for example when every
      // itinerary has an empty point list, and that case is only logged.
      try {
        LatLngBounds lngBounds = builder.build();
        centerOnAveragePoint(googleMap, lngBounds);
      } catch (IllegalStateException e) {
        M2ALog.e(TAG, Log.getStackTraceString(e));
      }
    }
  }

  public static void centerOnDefaultLocationFromTabBean(final OptionMapBean tabMapBean, final GoogleMap googleMap) {
    if (tabMapBean != null && googleMap != null) {
      try {
        // The zoom is parsed before the coordinates, so a zoom text that is not a number skips the
        // camera move even when the coordinates are valid.
        int zoomLevel = retrieveZoomLevelFromTabBean(tabMapBean);
        LatLng latLng = retrieveLatLngFromTabBean(tabMapBean);

        // Null when either coordinate text is empty, and the camera then stays where it is.
        if (latLng != null) {
          CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
          googleMap.moveCamera(cu);
        }
      } catch (NumberFormatException e) {
        M2ALog.e(TAG, "Error getting coordinates properties: " + e.getMessage());
      }
    }
  }

  private static LatLng retrieveLatLngFromTabBean(final OptionMapBean optionMapBean) {
    LatLng latLng = null;
    if (optionMapBean != null && !TextUtils.isEmpty(optionMapBean.getLatitude()) && !TextUtils.isEmpty(optionMapBean.getLongitude())) {
      // A text that is not a number throws NumberFormatException here, and
      // centerOnDefaultLocationFromTabBean catches it.
      double lat = Double.parseDouble(optionMapBean.getLatitude());
      double lon = Double.parseDouble(optionMapBean.getLongitude());
      latLng = new LatLng(lat, lon);
    }
    return latLng;
  }

  private static int retrieveZoomLevelFromTabBean(final OptionMapBean optionMapBean) throws NumberFormatException {
    // The default is used when the bean has no zoom entry or its text is empty. For example, text
    // "25" gives 21, "1" gives 2, and no entry gives 3.
    int zoomLevel = 3;
    OptionMapBean.ZoomEntity zoom = optionMapBean.getZoom();
    if (zoom != null && !TextUtils.isEmpty(zoom.getText())) {
      zoomLevel = Integer.parseInt(zoom.getText());
      // Clamp to the zoom range supported by the map
      if (zoomLevel < 2) {
        zoomLevel = 2;
      } else if (zoomLevel > 21) {
        zoomLevel = 21;
      }
    }
    return zoomLevel;
  }
}
