/*
 * Static helpers for the legacy android.hardware.Camera API: openCamera opens the id chosen by
 * getCameraId.
 */
package com.valdenix.ai.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.valdenix.ai.library.utils.Blog;

public class CameraUtils {

    private static final String TAG = "CameraUtils";

    /**
     * Opens the back camera, or returns null when it is missing or in use.
     */
    public static Camera openCamera() {
        try {
            return Camera.open(getCameraId());
        } catch (RuntimeException e) {
            Blog.e(TAG, "openCamera: " + e);
            return null;
        }
    }

    /**
     * Id of the first back-facing camera, 0 when none reports facing back.
     */
    public static int getCameraId() {
        // One CameraInfo is reused and overwritten for each id.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // With no back-facing camera, 0 is used anyway; a device with a single front camera opens
        // that one.
        return 0;
    }

    public static boolean hasFlash(Context context) {
        // Reports a device feature, not whether the camera that was opened has a flash.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
