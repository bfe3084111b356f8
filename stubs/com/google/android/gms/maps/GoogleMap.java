/*
 * Stand-in for Google Maps GoogleMap.
 * Why: the Play services app and its map renderer live on the device (device host), and the served maps
 * library needs AndroidX; neither fits here.
 * It keeps the camera and the markers in memory. A camera move (moveCamera/animateCamera) changes the camera
 * at once and tells the camera-change listener on the main thread afterwards, as the real map does once the
 * move has settled. A tap on the map view stands for a tap on the pin: the first tap opens the info window of
 * the newest visible marker that has a title, a tap while it is open clicks it (info-window listener).
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private Marker infoWindowMarker;
    private View view;

    GoogleMap() {
    }

    /** The map view this map draws into (its size is the projection's screen). */
    void attachView(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMapTapped();
            }
        });
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        final CameraPosition settled = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(settled);
                }
            }
        });
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes all markers (and closes the info window). */
    public final void clear() {
        markers.clear();
        infoWindowMarker = null;
    }

    public final Projection getProjection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        return new Projection(camera, width, height);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    private void onMapTapped() {
        if (infoWindowMarker != null && markers.contains(infoWindowMarker) && infoWindowMarker.isVisible()) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        infoWindowMarker = null;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (m.isVisible() && m.getTitle() != null) {
                infoWindowMarker = m;
                return;
            }
        }
    }
}
