/*
 * Tracks the device's location for an activity. getLocation fills the cached fix from the newest
 * last-known location of any enabled provider. onLocationChanged then replaces that fix with each
 * update that startPeriodicUpdates requested. Reading and requesting are both skipped unless fine
 * or coarse location permission is granted. stopPeriodicUpdates unregisters this listener, and
 * disconnectClient also clears the cache so the next getLocation fills it again.
 */
package com.beldario.appid719.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's location for a screen: the last fix, kept fresh while updates run.
 */
public class MyLocationManager implements LocationListener {

    private final Activity activity;
    private final LocationManager locationManager;
    private final String provider;
    /**
     * Cached fix. It stays null until getLocation or an update fills it, and disconnectClient sets
     * it back to null.
     */
    private Location location;

    /**
     * provider names the location provider to use; empty takes every enabled one.
     */
    public MyLocationManager(Activity activity, String provider) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.provider = provider;
    }

    private boolean isAllowed() {
        return activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public Location getLocation() {
        // Only fills the cache when it is empty; once set, only onLocationChanged or
        // disconnectClient changes it. It looks at every enabled provider, whatever provider was
        // given.
        if (location == null && isAllowed()) {
            for (String name : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(name);
                // The newest fix by time wins: with fixes at times 1000 and 2000, the 2000 one is
                // kept whichever provider lists first.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        return location;
    }

    public void startPeriodicUpdates() {
        if (!isAllowed()) {
            return;
        }
        for (String name : locationManager.getProviders(true)) {
            // An empty provider matches every enabled provider. A named one matches only itself,
            // and nothing is requested if that provider is not enabled.
            if (provider.isEmpty() || provider.equals(name)) {
                // Updates come at most every 10000 ms and only after a move of at least 10 m.
                locationManager.requestLocationUpdates(name, 10000, 10, this);
            }
        }
    }

    public void stopPeriodicUpdates() {
        locationManager.removeUpdates(this);
    }

    public void disconnectClient() {
        stopPeriodicUpdates();
        location = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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
