// Stand-in for the Google Maps library's CameraUpdate, written for this project: a camera move
// that GoogleMap applies to its current position. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom; // null keeps the current zoom
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The position after this move, for a map view of the given size in pixels (0 when unknown). */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom != null ? zoom : current.zoom);
        }
        // The largest zoom whose world (256 dp wide at zoom 0) shows the bounds inside the padding
        // (in pixels).
        float fit = current.zoom;
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double ySpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        float w = (width - 2 * padding) / density, h = (height - 2 * padding) / density;
        if (w > 0 && h > 0) {
            double span = Math.max(lngSpan * 256 / w, ySpan * 256 / h);
            fit = span > 0 ? (float) Math.min(21, Math.max(2, -Math.log(span) / Math.log(2))) : 21;
        }
        return new CameraPosition(bounds.getCenter(), fit);
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }
}
