/*
 * Stand-in for Google Maps Projection: screen pixels <-> LatLng for the camera at the time it was taken.
 * Why: the Play services app and its map renderer live on the device (device host), and the served maps
 * library needs AndroidX; neither fits here. The stand-in map keeps its camera target and markers in memory.
 * The mapping is linear around the camera target, which sits at the centre of the map view:
 * 256 * 2^zoom pixels span 360 degrees in both directions (y grows southwards).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double pixelsPerDegree() {
        return 256.0 * Math.pow(2.0, camera.zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = pixelsPerDegree();
        long x = Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * scale);
        long y = Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale);
        return new Point((int) x, (int) y);
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = pixelsPerDegree();
        double lng = camera.target.longitude + (point.x - width / 2.0) / scale;
        double lat = camera.target.latitude - (point.y - height / 2.0) / scale;
        return new LatLng(lat, lng);
    }
}
