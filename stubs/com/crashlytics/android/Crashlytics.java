/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android), which no registry here serves.
 * What would be reported goes to the device log; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
