/*
 * Builds log service URLs from one mutable host that init switches between test and production.
 * Every URL is built on each call, so values read after init follow the new host.
 */
package com.callaria.gtlog

/**
 * 日志服务域名与接口
 */
object BackEndEnv {
    private const val HOST_PROD = "http://gtlog.example"
    private const val HOST_TEST = "http://gtlog-test.example"

    /**
     * Production until init is called.
     */
    private var host = HOST_PROD

    val uploadUrl: String
        get() = "$host/log/v1/upload"

    fun init(isTestEnv: Boolean) {
        host = if (isTestEnv) HOST_TEST else HOST_PROD
    }

    /**
     * Headers sent with the user, task check and status calls.
     */
    fun getAuthentication(): Map<String, String> = mapOf("platform" to "1") // 1:Android

    fun getSaveUserUrl(): String = "$host/log/v1/user/save"

    fun getUploadLogIfNeededUrl(): String = "$host/log/v1/task/check"

    fun getUpdateStatusUrl(): String = "$host/log/v1/task/status"
}
