/*
 * Throttles repeated clicks. A static map remembers, for each key, when the last click was
 * accepted. check returns true when a click should be handled. The int overloads turn the view id
 * into a string key and default to a 1000 ms interval.
 */
package com.ixtavan.passport.ui.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 防快速点击
 */
public class SingleClickUtils {

    private static final int MIN_SLOP = 1000;
    private static final Map<String, Long> SLOPS_MAP = new HashMap<>();

    /**
     * 防快速点击判断
     * 控件最小点击间隔：1000毫秒
     * @param viewId 控件id
     */
    public static boolean check(int viewId) {
        return check(viewId, MIN_SLOP);
    }

    /**
     * 防快速点击判断
     * @param viewId    控件id
     * @param minSlop   控件最小点击间隔：毫秒
     */
    public static boolean check(int viewId, int minSlop) {
        return check(String.valueOf(viewId), minSlop);
    }

    /**
     * 防快速点击判断
     * @param serial    点击事件标识，必须唯一
     * @param minSlop   控件最小点击间隔：毫秒
     */
    public static boolean check(String serial, int minSlop) {

        // A null or empty key is always rejected.
        if (serial == null || serial.length() <= 0) {
            return false;
        }
        // Intervals below 100 ms are raised to 100.
        if (minSlop < 100) {
            minSlop = 100;
        }

        // The lock makes the read and the write one step, so two threads cannot both pass for the
        // same key.
        synchronized (SLOPS_MAP) {

            Long timestamp = SLOPS_MAP.get(serial);

            // A rejected click does not update the stored time. With a 1000 ms interval, taps at
            // 0, 600 and 1100 ms return true, false and true.
            if (timestamp != null && System.currentTimeMillis() - timestamp < minSlop) {
                return false;
            } else {
                SLOPS_MAP.put(serial, System.currentTimeMillis());
            }
        }

        return true;
    }
}
