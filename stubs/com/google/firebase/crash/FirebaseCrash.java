/*
 * Stand-in for Firebase crash reporting, which no registry serves here: log lines and reports go
 * to the Android log instead of a crash reporting service.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
