/*
 * A static switch in front of Android's Log with a fixed tag. enabled starts false, so nothing is
 * logged until setEnabled(true) is called.
 */
package com.ixtavan.rock.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "Rock";

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }
}
