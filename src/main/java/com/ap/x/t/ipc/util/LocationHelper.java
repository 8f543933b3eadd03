/*
 * Reads the last known position without asking for updates. It checks the location permissions,
 * asks the network provider and then GPS, and narrows the doubles to floats. Any exception,
 * including a missing LocationManager, gives null instead of being thrown.
 */
package com.ap.x.t.ipc.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location; getInstance gives null without the location permission or a
 * known location.
 */
public final class LocationHelper {
    public final float latitude;
    public final float longitude;

    private LocationHelper(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LocationHelper getInstance(Context context) {
        try {
            // Either permission is enough; null comes back here only when both coarse and fine are
            // denied.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A network fix wins; GPS is asked only when the network provider has none.
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            return location == null ? null : new LocationHelper((float) location.getLatitude(), (float) location.getLongitude());
        } catch (Exception e) {
            return null;
        }
    }
}
