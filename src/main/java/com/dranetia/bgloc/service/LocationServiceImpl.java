/*
 * Hands location fixes to the app as broadcasts limited to its own package.
 */
package com.dranetia.bgloc.service;

import android.content.Context;
import android.content.Intent;

import com.dranetia.bgloc.data.BackgroundLocation;

public class LocationServiceImpl {
    public static final String ACTION_BROADCAST = "com.dranetia.bgloc.service.LOCATION";
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_LOCATION = "location";

    /**
     * Builds one intent that carries the provider number as an int extra and the Location as a
     * parcelable extra. setPackage with the caller's own package name keeps the broadcast to
     * receivers inside that package.
     */
    public static void broadcastLocation(Context context, BackgroundLocation location) {
        Intent intent = new Intent(ACTION_BROADCAST)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PROVIDER, location.getLocationProvider())
                .putExtra(EXTRA_LOCATION, location.getLocation());
        // Sent without waiting for any receiver to handle it.
        context.sendBroadcast(intent);
    }
}
