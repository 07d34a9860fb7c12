/*
 * Turns a tap on a marker's info window into a call to the activity's showItem, passing the item
 * mapped to that marker. The map is the marker-to-item map built when the markers were added. The
 * activity is held weakly so the listener does not keep a finished activity alive.
 */
package com.fenlara.lib.map;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fenlara.lib.app.MainMapActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.m2acore.helpers.M2ALog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class M2AOnInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
  private final Map<Marker, BaseItem> allMarkerItemMap;
  private final WeakReference<MainMapActivity> activityRef;

  M2AOnInfoWindowClickListener(MainMapActivity mainMapActivity, Map<Marker, BaseItem> allMarkerItemMap) {
    this.allMarkerItemMap = allMarkerItemMap;
    this.activityRef = new WeakReference<MainMapActivity>(mainMapActivity);
  }

  @Override
  public void onInfoWindowClick(final Marker marker) {
    try {
      Handler handler = new Handler();
      // Posting with zero delay runs the lookup and showItem after the current click callback
      // returns, on the looper of the thread that created the Handler.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          BaseItem clickedItem = allMarkerItemMap.get(marker);
          if (activityRef.get() != null) {
            activityRef.get().showItem(clickedItem);
          }
        }
      }, 0);
    } catch (Exception e) {
      M2ALog.e("MainMapActivity.onInfoWindowClick()", "Exception :: " + e.getMessage());
    }
  }
}
