/*
 * Stand-in for the GCM client library (com.google.android.gcm), which no registry serves. It has
 * only the members the app calls and does the GCM service's part itself: register() makes a
 * registration id, keeps it, and broadcasts it to the app as the GCM service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** GCM needs Froyo (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    /** The app must declare its own C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        // The GCM library also checks the manifest's receivers; this stub checks only the
        // permission.
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /** The kept registration id, or an empty string before registration. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        // The GCM library asks Google's service and gets the id back later; this stub makes a
        // random UUID itself and stores it at once.
        String regId = UUID.randomUUID().toString();
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PROPERTY_REG_ID, regId).apply();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", regId);
        context.sendBroadcast(intent);
    }
}
