/*
 * Receives location updates and writes the latest latitude, longitude and first address line into
 * public static fields, so any screen can read the last fix without holding the listener. The
 * fields are shared by every instance and keep their values after a listener is removed.
 */
package com.calvivia.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the last GPS fix, and the address found for it, where the report screens read them.
 */
public class MyLocationListener implements LocationListener {

    public static double latitude;
    public static double longitude;
    /**
     * Starts as "" so a report sent before the first fix carries an empty address, not null.
     */
    public static String address = "";

    private final Context context;

    public MyLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            // The coordinates are already updated here; when the lookup fails or finds nothing,
            // address keeps the previous fix's value.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
