package com.valmeza.livingdetection.util;

import android.util.Log;

/**
 * Log of the liveness code; errors also go to LogManager, which uploads them when that is on.
 */
public class MyLog {
    private static final String TAG = "EsLivingDetection";

    /**
     * Errors also go to LogManager; info and debug stay in the local log.
     */
    public static void error(String msg) {
        Log.e(TAG, msg);
        LogManager.upload(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
