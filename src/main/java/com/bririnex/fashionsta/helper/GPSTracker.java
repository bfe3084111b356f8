package com.bririnex.fashionsta.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, read once when made: the newest fix the GPS, network or
 * passive provider has. Latitude and longitude are 0 when there is none, or when the app may not
 * read the location.
 */
public class GPSTracker {

    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        Location location = getLastLocation(context);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    private Location getLastLocation(Context context) {
        Location best = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return null;
            }
            String[] providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER};
            for (int i = 0; i < providers.length; i++) {
                try {
                    Location location = locationManager.getLastKnownLocation(providers[i]);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // no location permission
                } catch (IllegalArgumentException e) {
                    // provider not on this device
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return best;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
