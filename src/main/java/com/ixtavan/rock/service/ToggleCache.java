/*
 * Keeps an in-memory map from toggle name to toggle, loaded from SharedPreferences once in the
 * constructor and written back in full after every change. Public methods synchronize on the
 * instance, and save() runs under that lock, so the update listener is called on the writer's
 * thread while the lock is held. setVersion clears the map on a version change, saveToggles
 * replaces it and updateToggles merges into it.
 */
package com.ixtavan.rock.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtavan.rock.http.pojo.BulkResponse;
import com.ixtavan.rock.http.pojo.Toggle;
import com.ixtavan.rock.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Toggles by name, kept in SharedPreferences as JSON together with the cache version they were
 * fetched for (see ParamsUtil.getCacheVersion). A new version drops the stored toggles.
 */
public class ToggleCache {

    public interface OnCacheUpdateListener {
        void onCacheUpdate();
    }

    private static final String PREF_NAME = "rock_toggles";
    private static final String KEY_VERSION = "version";
    private static final String KEY_TOGGLES = "toggles";

    private final SharedPreferences preferences;

    private final Gson gson = new Gson();

    /**
     * Insertion-ordered; a repeated name keeps its first position but takes the newest toggle.
     */
    private final Map<String, Toggle> toggles = new LinkedHashMap<>();

    private String version;

    /**
     * True once a full sync has been saved since this cache was created or its version changed.
     */
    private boolean synced;

    private OnCacheUpdateListener updateListener;

    public ToggleCache(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        version = preferences.getString(KEY_VERSION, null);
        // synced stays false after loading, even when stored toggles exist, until a full sync is
        // saved.
        String json = preferences.getString(KEY_TOGGLES, null);
        // A parse failure is only logged, so the cache starts empty and the stored value is
        // overwritten at the next save.
        if (!TextUtils.isEmpty(json)) {
            try {
                List<Toggle> stored = gson.fromJson(json, new TypeToken<List<Toggle>>() {
                }.getType());
                putAll(stored);
            } catch (Exception e) {
                Logger.e("ToggleCache: bad stored toggles " + e);
            }
        }
    }

    public synchronized Toggle getToggle(String name) {
        return toggles.get(name);
    }

    public synchronized List<Toggle> getAllToggles() {
        // Returns a copy, so callers can iterate it while other threads change the cache.
        return new ArrayList<>(toggles.values());
    }

    public synchronized void setVersion(String version) {
        // TextUtils.equals treats two nulls as equal, so passing the current value, null included,
        // keeps toggles and synced as they are.
        if (TextUtils.equals(this.version, version)) {
            return;
        }
        this.version = version;
        toggles.clear();
        synced = false;
        save();
    }

    public synchronized void updateToggles(List<Toggle> list) {
        // Merges without touching synced: toggles with a new name are added and the rest replaced.
        putAll(list);
        save();
    }

    /**
     * Replaces all toggles with the full sync result.
     */
    public synchronized void saveToggles(BulkResponse.Data data) {
        // A reply without results leaves the current toggles and synced unchanged.
        if (data == null || data.results == null) {
            return;
        }
        toggles.clear();
        putAll(data.results);
        synced = true;
        save();
    }

    public synchronized boolean isSynced() {
        return synced;
    }

    public synchronized void setUpdateListener(OnCacheUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    private void putAll(List<Toggle> list) {
        if (list == null) {
            return;
        }
        for (Toggle toggle : list) {
            // Toggles without a name are dropped because they could never be looked up.
            if (toggle != null && toggle.getToggleName() != null) {
                toggles.put(toggle.getToggleName(), toggle);
            }
        }
    }

    private void save() {
        // apply() writes asynchronously, and the whole list is serialized each time, not only the
        // changed entries.
        preferences.edit()
                .putString(KEY_VERSION, version)
                .putString(KEY_TOGGLES, gson.toJson(new ArrayList<>(toggles.values())))
                .apply();
        if (updateListener != null) {
            updateListener.onCacheUpdate();
        }
    }
}
