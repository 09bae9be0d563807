/*
 * Collects client settings in package-private fields that RockClient, in the same package, reads
 * directly when init runs.
 */
package com.ixtavan.rock;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings for {@link RockClient#init}. Every setter returns this for chaining.
 */
public class RockBuilder {

    String namespace;
    String appVersion;
    String deviceId;
    String userId;
    /**
     * Final and filled by putAll, so repeated setParams calls merge, with later values winning per
     * key.
     */
    final Map<String, String> params = new HashMap<>();
    boolean betaEnv;
    boolean loggingEnabled;

    public RockBuilder setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public RockBuilder setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public RockBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public RockBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Extra request params, sent with every toggle request.
     */
    public RockBuilder setParams(Map<String, String> params) {
        // A null map throws NullPointerException. init always overwrites namespace, app_version
        // and device_id, and overwrites user_id only when setUserId was given a value.
        this.params.putAll(params);
        return this;
    }

    public RockBuilder setBetaEnv(boolean betaEnv) {
        this.betaEnv = betaEnv;
        return this;
    }

    public RockBuilder setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }
}
