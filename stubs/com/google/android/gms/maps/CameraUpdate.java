/*
 * Stand-in for Google Maps CameraUpdate: a camera move to be applied by GoogleMap.
 * Why: the Play services app and its map renderer live on the device (device host), and the served maps
 * library needs AndroidX; neither fits here. The stand-in map keeps its camera target and markers in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this update; map zoom levels run from 2 to 21. */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, Math.max(2f, Math.min(21f, zoom)));
    }
}
