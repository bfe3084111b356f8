/*
 * Stand-in for Google Maps CameraUpdateFactory.
 * Why: the Play services app and its map renderer live on the device (device host), and the served maps
 * library needs AndroidX; neither fits here. The stand-in map keeps its camera target and markers in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new NullPointerException("latLng");
        }
        return new CameraUpdate(latLng, zoom);
    }
}
