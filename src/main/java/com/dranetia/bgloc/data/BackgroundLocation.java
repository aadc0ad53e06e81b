/*
 * A location fix with the number of the provider that produced it.
 */
package com.dranetia.bgloc.data;

import android.location.Location;

public class BackgroundLocation {
    private final int locationProvider;
    private final Location location;

    public BackgroundLocation(int locationProvider, Location location) {
        this.locationProvider = locationProvider;
        this.location = location;
    }

    public int getLocationProvider() {
        return locationProvider;
    }

    public Location getLocation() {
        return location;
    }
}
