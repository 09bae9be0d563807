/*
 * Source of a device position, implemented by DefaultLocationProvider.
 */
package com.ixtavan.rock.provider;

public interface LocationProvider {
    /**
     * @return the location, or null when none is known
     */
    LatLng provide();
}
