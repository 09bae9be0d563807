/*
 * Picks the last known fix with the latest timestamp among the enabled location providers and
 * returns its coordinates. It never asks for a new fix.
 */
package com.ixtavan.rock.provider;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last known location of the enabled providers; null without location permission or
 * a known fix.
 */
public class DefaultLocationProvider implements LocationProvider {

    private final Application application;

    public DefaultLocationProvider(Application application) {
        this.application = application;
    }

    @Override
    public LatLng provide() {
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // A strictly later time wins, so on a tie the provider listed first is kept.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // A missing permission discards any fix already found, and the whole lookup returns
            // null.
            return null;
        }
        return newest == null ? null : new LatLng(newest.getLatitude(), newest.getLongitude());
    }
}
