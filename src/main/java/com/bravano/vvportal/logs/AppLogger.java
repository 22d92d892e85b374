/*
 * Logs a throwable at error level under one fixed tag, with its stack trace.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "VVPortal";

    public static void logError(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
