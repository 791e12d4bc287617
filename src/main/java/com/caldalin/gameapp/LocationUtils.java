package com.caldalin.gameapp;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.caldalin.gameapp.utils.InvokeCallback;

import java.util.Arrays;

/**
 * The device's location from the location service.
 */
public class LocationUtils {
    private static LocationUtils instance = null;

    public static LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context.getApplicationContext());
        }
        return instance;
    }

    private final LocationManager locationManager;

    private LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Success with [latitude, longitude] of the newest known location of the enabled providers;
     * an error when there is none.
     */
    public void getLocation(InvokeCallback callback) {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // this provider needs a permission that the app does not hold
            }
        }
        if (best == null) {
            callback.onError(0, "no location");
        } else {
            callback.onSuccess(Arrays.asList(best.getLatitude(), best.getLongitude()));
        }
    }
}
