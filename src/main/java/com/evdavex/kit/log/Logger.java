/*
 * Writes error and debug messages to logcat under one fixed tag.
 */
package com.evdavex.kit.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "uzcore";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
