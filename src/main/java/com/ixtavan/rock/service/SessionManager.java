/*
 * Registers itself for activity lifecycle callbacks as soon as it is built and counts activities
 * that are started and not yet stopped. Only the step from zero to one notifies listeners, and
 * every other lifecycle callback is empty.
 */
package com.ixtavan.rock.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities and tells listeners when the app comes to the foreground (no
 * started activity before, one now).
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

    public interface OnAppEnterForegroundListener {
        void onAppEnterForeground();
    }

    /**
     * Copy-on-write, so a listener can be added while listeners are being notified without
     * disturbing the loop.
     */
    private final List<OnAppEnterForegroundListener> listeners = new CopyOnWriteArrayList<>();

    private int startedCount;

    public SessionManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addOnAppEnterForegroundListener(OnAppEnterForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count. If A starts and then B starts, only A's start
        // notifies. Moving from A to B starts B before A stops, so nothing new is sent. Once both
        // stop, the next start notifies again.
        if (startedCount++ == 0) {
            for (OnAppEnterForegroundListener listener : listeners) {
                listener.onAppEnterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a matching start cannot make the count negative.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
