/*
 * Sends debug, info and error lines to Logcat.
 */
package com.cmcm.sdk.utils;

import android.util.Log;

/** The push client's log, under one tag. */
public class LogUtils {
    public static final String TAG = "CMPushSDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
