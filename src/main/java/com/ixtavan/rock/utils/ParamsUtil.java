/*
 * Builds a cache version key by joining user_id, device_id and app_version with hyphens.
 */
package com.ixtavan.rock.utils;

import java.util.Map;

public class ParamsUtil {

    public static String getCacheVersion(Map<String, String> params) {
        return params.get("user_id") + "-" +
               params.get("device_id") + "-" +
               params.get("app_version");
    }
}
