/*
 * Compares Build.VERSION.SDK_INT with Honeycomb and KitKat, inclusive, so callers can guard API
 * calls that an older device lacks.
 */
package kr.dorlatra.encoreseoul2014.util;

import android.os.Build;

/**
 * Tells whether the device's API level reaches a given release.
 */
public class VersionUtils {

    public static boolean hasHoneyComb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
