/*
 * Builds PendingIntent flag sets by OR-ing extra bits onto the caller's flags, so the caller's
 * bits are always kept.
 */
package com.dranetia.utils;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Utility functions dealing with native or system features.
 *
 */
public class SystemUtils {
    /**
     * Returns the given {@link PendingIntent} flags with {@link PendingIntent#FLAG_UPDATE_CURRENT}
     * and {@link PendingIntent#FLAG_MUTABLE} added when running on Android 12 (API 31) or newer.
     *
     * @param flags base flags
     * @return {@link PendingIntent} flags required to construct mutable pending intent
     */
    public static int getMuttableIntentFlag(int flags) {
        // Below API 31 the flags come back unchanged, with FLAG_UPDATE_CURRENT not added either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }

        return flags;
    }

    /**
     * Returns the given flags with {@link PendingIntent#FLAG_IMMUTABLE} added.
     * @return The flags to use.
     */
    public static int getIntentFlag(int flags) {

        // Added on every API level.
        return (flags | PendingIntent.FLAG_IMMUTABLE);
    }

}
