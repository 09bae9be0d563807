/*
 * Copies the display's pixel width and height into a new CameraSize on each call, so rotating the
 * device changes later results.
 */
package com.valdenix.ai.camera.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valdenix.ai.camera.model.CameraSize;

public class ScreenUtil {

    /**
     * Screen size in pixels, in the current orientation.
     */
    public static CameraSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        CameraSize size = new CameraSize();
        size.setSize(metrics.widthPixels, metrics.heightPixels);
        return size;
    }
}
