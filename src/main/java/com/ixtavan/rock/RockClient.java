/*
 * Turns a builder into one shared ToggleService held in a static field. init must run before
 * getDefault, and each init replaces the previous client. All toggle reads go through that
 * service.
 */
package com.ixtavan.rock;

import android.app.Application;

import com.ixtavan.rock.http.ToggleAPI;
import com.ixtavan.rock.http.pojo.Toggle;
import com.ixtavan.rock.service.CityProvider;
import com.ixtavan.rock.service.SessionManager;
import com.ixtavan.rock.service.ToggleCache;
import com.ixtavan.rock.service.ToggleService;
import com.ixtavan.rock.utils.Logger;
import com.ixtavan.rock.utils.ParamsUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the toggle client: init once, then read toggles through getDefault().
 */
public class RockClient {

    /**
     * volatile, so a client set by init on one thread is seen by getDefault on others.
     */
    private static volatile RockClient defaultClient;

    private final ToggleService toggleService;

    private RockClient(ToggleService toggleService) {
        this.toggleService = toggleService;
    }

    /**
     * Builds the toggle service from the builder and starts its first sync.
     */
    public static void init(Application application, RockBuilder builder) {
        Logger.setEnabled(builder.loggingEnabled);
        // Copied so that later changes to the builder never reach the running service.
        Map<String, String> params = new HashMap<>(builder.params);
        params.put("namespace", builder.namespace);
        params.put("app_version", builder.appVersion);
        params.put("device_id", builder.deviceId);
        // user_id is left out entirely when unset, rather than sent as null.
        if (builder.userId != null) {
            params.put("user_id", builder.userId);
        }
        ToggleCache cache = new ToggleCache(application);
        // The cache version comes from the final params, including the reserved keys just added.
        cache.setVersion(ParamsUtil.getCacheVersion(params));
        ToggleService service = new ToggleService(application, new ToggleAPI(builder.betaEnv), params,
                null, new CityProvider(), null, cache, new SessionManager(application));
        // Published before the first sync starts, so getDefault already works while initToggles
        // runs.
        defaultClient = new RockClient(service);
        service.initToggles();
    }

    public static RockClient getDefault() {
        if (defaultClient == null) {
            throw new IllegalStateException("RockClient.init() has not been called");
        }
        return defaultClient;
    }

    /**
     * Answers from the synced cache; an unknown toggle comes back not allowed.
     */
    public Toggle getToggle(String name) {
        return toggleService.getToggle(name);
    }
}
