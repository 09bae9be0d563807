// Stand-in for the GrowingIO SDK (not served here): there is no collection server, so user ids, events
// and people variables are recorded in the log (tag "GrowingIO") instead of being uploaded.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class GrowingIO {
    private static final String TAG = "GrowingIO";
    private static final GrowingIO INSTANCE = new GrowingIO();

    private volatile String userId;

    public static void startWithConfiguration(Application application, Configuration configuration) {
        Log.i(TAG, "start " + application.getPackageName() + " with " + configuration);
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.i(TAG, "setUserId " + userId);
    }

    public void clearUserId() {
        userId = null;
        Log.i(TAG, "clearUserId");
    }

    public void track(String eventId, JSONObject variables) {
        Log.i(TAG, "track " + eventId + " " + variables + " userId=" + userId);
    }

    public void setPeopleVariable(JSONObject variables) {
        Log.i(TAG, "setPeopleVariable " + variables + " userId=" + userId);
    }
}
