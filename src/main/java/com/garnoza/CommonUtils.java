/*
 * Wipes the app's internal files, cache and external cache directories when the stored version
 * code differs from a built-in constant; MainActivity runs this check in onCreate.
 */
package com.garnoza;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public class CommonUtils {
    // Return true if version changed
    public static boolean isApplicationUpdated(
            final Context context) {
        // A missing key reads as 0, so a fresh install counts as changed, as does any other stored
        // value, higher or lower.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int oldVersion = prefs.getInt("VERSION_CODE", 0);
        int newVersion = 1106009;
        if (oldVersion == newVersion) {
            return false;
        }
        // Storing the code before returning true makes later calls return false until the constant
        // changes.
        prefs.edit().putInt("VERSION_CODE", newVersion).apply();
        return true;
    }

    public static void deleteCache(Context context) {
        // Each directory is tried separately, so an exception in one does not skip the rest.
        try { deleteDir(context.getFilesDir()); } catch (Exception ignored) {}
        try { deleteDir(context.getCacheDir()); } catch (Exception ignored) {}
        try { deleteDir(getExternalCacheDir(context)); } catch (Exception ignored) {}
    }

    /**
     * Recursive depth-first delete: the first child that fails aborts the rest and returns false,
     * and null returns false.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if(dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
