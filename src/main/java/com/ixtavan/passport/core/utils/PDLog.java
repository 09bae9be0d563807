/*
 * Gates Android logging behind one static switch that starts off, so nothing prints until
 * setEnableLog(true). The one-argument forms use the class's fixed tag.
 */
package com.ixtavan.passport.core.utils;

import android.util.Log;

/**
 * 日志工具，仅在开启时输出
 */
public class PDLog {

    private static final String TAG = "BJPassport";

    private static boolean sEnableLog;

    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnableLog) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sEnableLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
