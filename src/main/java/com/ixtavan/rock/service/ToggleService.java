/*
 * Serves feature toggles from a local cache and refreshes them from a remote API, sending device,
 * user, location and city parameters with each request. The constructor subscribes to
 * app-foreground events and cache updates. On entering the foreground it runs a full sync if the
 * cache is unsynced or the last successful sync is older than five minutes. After each cache
 * update it rebuilds a JSON string of allowed toggles that have an assignment. The isSyncing flag
 * stops a second sync from starting while one is running, and initToggles looks up the city before
 * the first sync.
 */
package com.ixtavan.rock.service;

import android.app.Application;

import com.ixtavan.rock.SyncListener;
import com.ixtavan.rock.ToggleCallback;
import com.ixtavan.rock.TogglesCallback;
import com.ixtavan.rock.http.HttpException;
import com.ixtavan.rock.http.ToggleAPI;
import com.ixtavan.rock.http.ToggleHttpCallback;
import com.ixtavan.rock.http.pojo.BulkResponse;
import com.ixtavan.rock.http.pojo.SingleResponse;
import com.ixtavan.rock.http.pojo.Toggle;
import com.ixtavan.rock.provider.DefaultLocationProvider;
import com.ixtavan.rock.provider.LatLng;
import com.ixtavan.rock.provider.LocationProvider;
import com.ixtavan.rock.provider.SystemInfoProvider;
import com.ixtavan.rock.provider.TimestampProvider;
import com.ixtavan.rock.utils.Logger;
import com.ixtavan.rock.utils.ParamsUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public class ToggleService implements SessionManager.OnAppEnterForegroundListener, ToggleCache.OnCacheUpdateListener {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000, compared against the timestamp
     * provider's clock.
     */
    private static final long SYNC_INTERVAL = 5 * 60 * 1000;

    private final Map<String, String> params;

    private final LocationProvider locationProvider;

    private final CityProvider cityProvider;

    private final ToggleAPI toggleAPI;

    private final ToggleCache toggleCache;

    private final SyncListener syncListener;

    /**
     * Set before a sync request and cleared in both the success and error callbacks.
     */
    private final AtomicBoolean isSyncing;

    /**
     * Stays zero until the first successful sync, so the interval check passes on the first
     * foreground entry.
     */
    private long lastSyncTime;

    private TimestampProvider timestampProvider;

    /**
     * Rebuilt by updateAllowABTogglesJson on construction and on every cache update.
     */
    private String allowABTogglesJson;

    public ToggleService(Application application, ToggleAPI toggleAPI, Map<String, String> params, LocationProvider locationProvider, CityProvider cityProvider, SyncListener syncListener, ToggleCache cache, SessionManager sessionManager) {
        lastSyncTime = 0;
        isSyncing = new AtomicBoolean(false);
        timestampProvider = new TimestampProvider();
        allowABTogglesJson = null;
        this.params = params;
        this.toggleAPI = toggleAPI;
        this.toggleCache = cache;
        if (locationProvider != null) {
            this.locationProvider = locationProvider;
        } else {
            this.locationProvider = new DefaultLocationProvider(application);
        }

        this.cityProvider = cityProvider;
        this.syncListener = syncListener;

        // Writes system info into the map passed in by the caller, overwriting any keys with the
        // same names.
        addInternalParams();

        sessionManager.addOnAppEnterForegroundListener(this);
        cache.setUpdateListener(this);

        // Built from whatever the cache already holds, before any sync has run.
        updateAllowABTogglesJson();

        Logger.d("ToggleService() called with, params = [" + params + "]");

    }

    private synchronized void addInternalParams() {
        SystemInfoProvider systemInfoProvider = new SystemInfoProvider();
        params.putAll(systemInfoProvider.provide());
    }

    public Toggle getToggle(String name) {
        Logger.d("getToggle: name=" + name);
        Toggle toggle = toggleCache.getToggle(name);
        // Unknown names get a fresh Toggle with only its name set, so callers never receive null
        // here.
        if (toggle == null) {
            toggle = new Toggle();
            toggle.setToggleName(name);
        }
        return toggle;
    }

    public List<Toggle> getAllToggles() {
        return toggleCache.getAllToggles();
    }

    public String getAllAllowABTogglesAsJson() {
        return allowABTogglesJson;
    }

    
    public synchronized void setUserId(String userId) {
        params.put("user_id", userId);
        // The cache version joins user_id, device_id and app_version, so a new user id changes the
        // version before the resync fetches that user's toggles.
        toggleCache.setVersion(ParamsUtil.getCacheVersion(params));
        syncToggles();
    }

    
    @Deprecated
    public void getTogglesAsync(String[] names, final TogglesCallback togglesCallback) {
        Logger.d("getTogglesAsync: name=" + Arrays.asList(names));
        toggleAPI.getToggles(names, getParams(), new ToggleHttpCallback<BulkResponse>(BulkResponse.class) {
            public void onSuccess(Call call, BulkResponse response) {
                if (togglesCallback != null) {
                    // Missing data or results are reported as failure code 1404 and leave the
                    // cache untouched; the cache is updated only when a callback was given.
                    if (response.data != null && response.data.results != null) {
                        toggleCache.updateToggles(response.data.results);
                        togglesCallback.onSuccess(response.data.results);
                    }
                    else {
                        togglesCallback.onFailure(new HttpException(1404, "response data == null"));
                    }
                }
            }

            public void onError(Call call, Exception error) {
                if (togglesCallback != null)
                {
                    togglesCallback.onFailure(error);
                }
            }
        });
    }

    
    @Deprecated
    public void getToggleAsync(String name, final ToggleCallback toggleCallback) {
        Logger.d("getToggleAsync: name=" + name);
        toggleAPI.getSingleToggle(name, getParams(), new ToggleHttpCallback<SingleResponse>(SingleResponse.class) {
            public void onSuccess(Call call, SingleResponse response) {
                if (toggleCallback != null) {
                    toggleCache.updateToggles(Collections.singletonList(response.data));
                    toggleCallback.onSuccess(response.data);
                }
            }

            public void onError(Call call, Exception error) {
                if (toggleCallback != null)
                {
                    toggleCallback.onFailure(error);
                }
            }
        });
    }

    
    public synchronized Map<String, String> getParams() {
        // Works on a copy so per-request location and city values never get into the shared params
        // map.
        final Map<String, String> requestParams = new HashMap<>(this.params);
        long locationTime = System.currentTimeMillis();
        final LatLng location = this.locationProvider.provide();
        Logger.d("locationProvider: end " + (System.currentTimeMillis() - locationTime));
        if (location != null) {
            Logger.d("location: " + location.getLatitude() + "," + location.getLongitude());
            requestParams.put("latitude", location.getLatitude() + "");
            requestParams.put("longitude", location.getLongitude() + "");
        }

        int cityId = this.cityProvider.provide();
        // A city id of 0 means no city and leaves the key out of the request.
        if (cityId != 0) {
            requestParams.put("city", cityId + "");
        }

        return requestParams;
    }

    void syncToggles() {
        // A call made while a sync is running is dropped, not queued, and its caller gets no sync
        // callback.
        if (isSyncing.get()) {
            Logger.d("syncToggles: isSyncing = true");
            return;
        }
        isSyncing.set(true);

        Logger.d("syncToggles: begin");

        toggleAPI.getAllToggles(getParams(), new ToggleHttpCallback<BulkResponse>(BulkResponse.class) {
            public void onSuccess(Call call, BulkResponse bulkResponse) {
                Logger.d("syncToggles: success");
                if (bulkResponse != null) {
                    toggleCache.saveToggles(bulkResponse.data);
                }
                // Set only on success, so after a failure the next foreground entry can still
                // retry once the cache or interval allows it.
                ToggleService.this.lastSyncTime = ToggleService.this.timestampProvider.provide();
                ToggleService.this.isSyncing.set(false);
                if (syncListener != null)
                    syncListener.onSyncFinished(true);
            }

            public void onError(Call call, Exception error) {
                Logger.d("syncToggles: error");

                if (null != error) {
                    Logger.e(error.toString());
                }
                ToggleService.this.isSyncing.set(false);
                if (syncListener != null)
                    syncListener.onSyncFinished(false);
            }
        });
    }

    /**
     * Lets another clock be supplied; it drives both lastSyncTime and the foreground interval
     * check.
     */
    void setTimestampProvider(TimestampProvider timestampProvider) {
        this.timestampProvider = timestampProvider;
    }

    public void onAppEnterForeground() {
        // Example: lastSyncTime 1000 and now 302000 give 301000 > 300000, so a sync runs; a gap of
        // exactly 300000 does not trigger one.
        if (!toggleCache.isSynced() || timestampProvider.provide() - this.lastSyncTime > SYNC_INTERVAL) {
            syncToggles();
        }
    }

    public void onCacheUpdate() {
        Logger.d("toggles cache update");
        updateAllowABTogglesJson();
    }

    private void updateAllowABTogglesJson() {
        List<Toggle> allowTogglesWithAssignments = new ArrayList<>();

        for (Toggle toggle : getAllToggles()) {
            // Only toggles that are allowed and have an assignment go into the JSON list.
            if (toggle.isAllow() && toggle.getAssignment() != null)
                allowTogglesWithAssignments.add(toggle);
        }
        allowABTogglesJson = new Gson().toJson(allowTogglesWithAssignments);
    }


    public void initToggles() {
        // Syncing starts only in onFinish, after the city lookup, so the first request can include
        // the city id.
        cityProvider.getCityAsync(locationProvider.provide(), new CityProvider.CityCallback(){

            @Override
            public void onFinish() {
               syncToggles();
            }
        });
    }
}
