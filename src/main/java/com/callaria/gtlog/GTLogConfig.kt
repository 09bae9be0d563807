/*
 * Holds the logging module's settings in an object whose values are fixed once built. The private
 * constructor means instances come only from Builder.build, which copies every field the builder
 * collected. Each Builder setter stores one value and returns the same builder, so calls can be
 * chained in any order, and any value never set keeps its default. Numeric limits are checked in
 * the builder, not in the config, so a non-positive size or day count never reaches a built
 * instance. Apart from unionId, the properties can only be read from outside.
 */
package com.callaria.gtlog

/**
 *日志模块基础配置
 *
 */
class GTLogConfig private constructor() {
    companion object {
        /**
         * Fallback used both as the initial maxSizeMB and whenever maxSize receives zero or a
         * negative value.
         */
        const val MAX_FILE_SIZE_MB = 100L
        /**
         * Fallback for keepDays, applied the same way for zero or negative input.
         */
        const val DEFAULT_FILE_KEEP_DAY = 14
    }

    /**
     * The debug flag and the test-environment flag both default to true. A config built without
     * calling debug or testEnv therefore reports debug mode and the test environment.
     */
    var isDebug = true
        private set
    var appId: String? = null
        private set
    var deviceId: String? = null
        private set
    /**
     * Unlike the other properties this one has a public setter, so it can change after build; the
     * builder fills it from userId.
     */
    var unionId: String? = null
    var appVersion: String? = null
        private set
    var pushId: String? = null
        private set
    var isTestEnv = true
        private set
    var path: String? = null
        private set
    var cachePath: String? = null
        private set
    var maxSizeMB: Long = MAX_FILE_SIZE_MB
        private set
    var keepDays: Int = DEFAULT_FILE_KEEP_DAY
        private set

    /**
     * Collects values in its own private fields and keeps no link to the configs it has built.
     * Calling build again creates a separate instance, and later setter calls do not change
     * configs already returned.
     */
    class Builder {

        private var isDebug = true
        private var deviceId: String? = null
        private var unionId: String? = null
        private var appId: String? = null
        private var appVersion: String? = null
        private var pushId: String? = null
        private var isTestEnv = true
        private var path: String? = null
        private var cachePath: String? = null
        private var maxSizeMB: Long = MAX_FILE_SIZE_MB
        private var keepDays: Int = DEFAULT_FILE_KEEP_DAY


        /**
         * 是否是 Debug 模式
         *
         * @param debug true：Debug 模式，false：正式模式
         *
         * @return Builder
         */
        fun debug(debug: Boolean): Builder {
            this.isDebug = debug
            return this
        }

        /**
         * deviceId 设备Id
         *
         * @param deviceId 设备Id
         *
         * @return Builder
         */
        fun deviceId(deviceId: String): Builder {
            this.deviceId = deviceId
            return this
        }

        /**
         * userId 用户Id
         *
         * @param userId 用户Id
         *
         * @return Builder
         */
        fun userId(userId: String): Builder {
            // Stored as unionId, because the builder has no separate userId field.
            this.unionId = userId
            return this
        }


        /**
         * appId 应用id
         *
         * @param appId 应用id
         * @return Builder
         */
        fun appId(appId: String): Builder {
            this.appId = appId
            return this
        }

        /**
         * appVersion 应用版本号
         *
         * @param appVersion 应用版本号
         * @return Builder
         */
        fun appVersion(appVersion: String): Builder {
            this.appVersion = appVersion
            return this
        }

        /**
         * pushId 推送id
         *
         * @param pushId 推送id
         * @return Builder
         */
        fun pushId(pushId: String): Builder {
            this.pushId = pushId
            return this
        }

        /**
         * testEnv 是否是测试环境
         *
         * @param isTestEnv 是否是测试环境 true：是 false：否
         * @return Builder
         */
        fun testEnv(isTestEnv: Boolean): Builder {
            this.isTestEnv = isTestEnv
            return this
        }

        /**
         * path 日志文件路径
         *
         * @param path 日志文件路径
         * @return Builder
         */
        fun path(path: String): Builder {
            this.path = path
            return this
        }

        /**
         * cachePath 日志缓存文件路径
         *
         * @param path 日志缓存文件路径
         * @return Builder
         */
        fun cachePath(path: String): Builder {
            this.cachePath = path
            return this
        }

        /**
         * maxSize 日志文件最大大小
         * {@link GTLogConfig.MAX_FILE_SIZE_MB}
         *
         * @param size 日志文件最大大小
         * @return Builder
         */
        fun maxSize(size: Long): Builder {
            // Example: maxSize(0) or maxSize(-5) stores 100, while maxSize(20) stores 20.
            this.maxSizeMB = if (size <= 0) MAX_FILE_SIZE_MB else size
            return this
        }

        /**
         * keepDays 日志保存天
         * {@link GTLogConfig.DEFAULT_FILE_KEEP_DAY}
         *
         * @param days 日志保存天
         * @return Builder
         */
        fun keepDays(days: Int): Builder {
            // Example: keepDays(0) stores 14, while keepDays(7) stores 7.
            this.keepDays = if (days <= 0) DEFAULT_FILE_KEEP_DAY else days
            return this
        }

        fun build(): GTLogConfig {
            // apply runs with the new config as receiver, so this@Builder is needed to read the
            // builder's fields of the same names. The config's private setters are reachable here
            // because Builder is nested inside GTLogConfig.
            return GTLogConfig().apply {
                this.isDebug = this@Builder.isDebug
                this.appId = this@Builder.appId
                this.deviceId = this@Builder.deviceId
                this.appVersion = this@Builder.appVersion
                this.pushId = this@Builder.pushId
                this.isTestEnv = this@Builder.isTestEnv
                this.path = this@Builder.path
                this.cachePath = this@Builder.cachePath
                this.keepDays = this@Builder.keepDays
                this.maxSizeMB = this@Builder.maxSizeMB
                this.unionId = this@Builder.unionId
            }
        }
    }
}
