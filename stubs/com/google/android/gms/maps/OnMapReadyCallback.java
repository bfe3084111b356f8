/*
 * Stand-in for Google Maps OnMapReadyCallback: receives the GoogleMap from SupportMapFragment.getMapAsync.
 * Why: the Play services app and its map renderer live on the device (device host), and the served maps
 * library needs AndroidX; neither fits here. The stand-in map keeps its camera target and markers in memory.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
