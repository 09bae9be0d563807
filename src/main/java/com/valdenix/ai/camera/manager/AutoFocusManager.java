/*
 * Posts focusTask to the main looper, and each run triggers autofocus and then posts itself again.
 * This forms one repeating chain that start() begins and stop() ends.
 */
package com.valdenix.ai.camera.manager;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.valdenix.ai.library.utils.Blog;

/**
 * Runs an autoFocus pass on the camera every FOCUS_INTERVAL between start() and stop().
 */
public class AutoFocusManager {

    private static final String TAG = "AutoFocusManager";
    private static final long FOCUS_INTERVAL = 2000L;

    private final Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean active;

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            // A run that still fires after stop() ends here without focusing or rescheduling.
            if (!active) return;
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Blog.e(TAG, "autoFocus: " + e);
            }
            handler.postDelayed(this, FOCUS_INTERVAL);
        }
    };

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
    }

    public void start() {
        // This guard keeps a second start() from opening a second chain.
        if (active) return;
        active = true;
        handler.post(focusTask);
    }

    public void stop() {
        active = false;
        handler.removeCallbacks(focusTask);
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Blog.e(TAG, "cancelAutoFocus: " + e);
        }
    }
}
