/*
 * Builds a new map on every call, with a fixed platform value plus the OS release and brand read
 * from Build.
 */
package com.ixtavan.rock.provider;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * System info params added to every toggle request.
 */
public class SystemInfoProvider {

    public Map<String, String> provide() {
        Map<String, String> info = new HashMap<>();
        info.put("platform", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("brand", Build.BRAND);
        return info;
    }
}
