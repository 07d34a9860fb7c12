/*
 * Supplies the info window view for map markers. One shared overlay view is filled with the tapped
 * marker's item, its square icon is fetched on another thread, and the camera is animated to the
 * marker. When the icon arrives, getInfoContents acts as a refresh hook that reopens the window,
 * so the map draws the view again with the image.
 */
package com.fenlara.lib.map;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.MainListItem;

import java.util.Map;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
  private final View myContentsView;
  private BaseItem baseItem = null;
  private ImageView image;
  private MainListItem mainListItem;
  /**
   * This is the same marker-to-item map the info window click listener reads, and lookups in it
   * decide which item fills the overlay.
   */
  private Map<Marker, BaseItem> allMarkerItemMap = null;
  private Marker markerShowingInfoWindow;
  private GoogleMap mapView;

  public MapInfoWindowAdapter(@NonNull GoogleMap mapView, @NonNull Map<Marker, BaseItem> allMarkerItemMap, @NonNull View myContentsView) {
    this.myContentsView = myContentsView;
    if (this.myContentsView != null) {
      image = (ImageView) myContentsView.findViewById(R.id.icon);
      mainListItem = (MainListItem) myContentsView.findViewById(R.id.balloon_inner_layout);
    }
    this.allMarkerItemMap = allMarkerItemMap;
    this.mapView = mapView;
  }

  @Override
  public View getInfoContents(Marker marker) {
    markerShowingInfoWindow = marker;

    // The map draws info windows as static images, so calling showInfoWindow again on a window
    // already shown is what makes a changed view appear. The null return goes unused because
    // getInfoWindow already supplies a view.
    if (markerShowingInfoWindow != null && markerShowingInfoWindow.isInfoWindowShown()) {
      markerShowingInfoWindow.showInfoWindow();
    }
    return null;
  }

  @Override
  public View getInfoWindow(final Marker marker) {

    // The view is only refilled when the window is not yet shown, so refresh calls coming from
    // getInfoContents keep the current content instead of starting the icon load again.
    if (!marker.isInfoWindowShown()) {
      markerShowingInfoWindow = marker;
      baseItem = allMarkerItemMap.get(marker);

      if (baseItem != null) {
        if (myContentsView != null) {
          mainListItem.setItem(baseItem);

          AssetHelper.getInstance(myContentsView.getContext()).fetchBitmapOnThread(myContentsView.getContext(), baseItem.iconSquare, image, new AssetHelper.ImageSetter() {
            @Override
            public void setImage(ImageView imageView, Drawable drawable) {
              MapInfoWindowAdapter.this.image.setImageDrawable(drawable);
              MapInfoWindowAdapter.this.getInfoContents(marker);
            }
          });
        }
      }
      // Keeps the current zoom and only recentres on the marker.
      CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(mapView.getCameraPosition().zoom).build();
      mapView.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }
    return myContentsView;
  }
}
