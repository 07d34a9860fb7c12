// Stand-in for the Google Maps library's BitmapDescriptor, written for this project: names the
// image of a marker, a drawable resource or a file.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;
    private final String path;

    BitmapDescriptor(int resourceId, String path) {
        this.resourceId = resourceId;
        this.path = path;
    }

    /** The drawable resource id, or 0 for an image from a file. */
    public int getResourceId() {
        return resourceId;
    }

    /** The file path, or null for an image from a resource. */
    public String getPath() {
        return path;
    }
}
