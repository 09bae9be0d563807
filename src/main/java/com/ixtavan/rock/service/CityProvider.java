/*
 * Neither method keeps state: provide() is constant, and getCityAsync calls back on the caller's
 * thread before it returns, ignoring the position it is given.
 */
package com.ixtavan.rock.service;

import com.ixtavan.rock.provider.LatLng;

/**
 * City id sent with toggle requests. No city lookup service is configured, so the id stays 0
 * (unknown, not sent) and the lookup finishes at once.
 */
public class CityProvider {

    public interface CityCallback {
        void onFinish();
    }

    public int provide() {
        return 0;
    }

    public void getCityAsync(LatLng latLng, CityCallback callback) {
        callback.onFinish();
    }
}
