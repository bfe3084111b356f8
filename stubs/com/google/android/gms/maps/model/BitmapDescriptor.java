/*
 * Stand-in for Google Maps BitmapDescriptor: a marker image (here: the drawable resource it names).
 * Why: the Play services app and its map renderer live on the device (device host), and the served maps
 * library needs AndroidX; neither fits here. The stand-in map keeps its camera target and markers in memory.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Stand-in only: the drawable resource this image was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
