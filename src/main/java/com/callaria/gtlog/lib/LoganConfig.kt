/*
 * Immutable settings for Logan. The constructor is private, so Builder.build is the only way to
 * create one.
 */
package com.callaria.gtlog.lib

/**
 * path: 日志文件目录；cachePath: 上传前日志副本目录；day: 保留天数；maxFile: 单个日志文件上限(MB)
 */
class LoganConfig private constructor(
    val cachePath: String?,
    val path: String?,
    val encryptKey16: ByteArray,
    val encryptIV16: ByteArray,
    val day: Int,
    val maxFile: Long
) {

    class Builder {
        private var cachePath: String? = null
        private var path: String? = null
        private var encryptKey16 = ByteArray(16)
        private var encryptIV16 = ByteArray(16)
        /**
         * Seven days kept and a 10 MB cap per day file unless set.
         */
        private var day = 7
        private var maxFile = 10L

        fun setCachePath(cachePath: String?) = apply { this.cachePath = cachePath }

        fun setPath(path: String?) = apply { this.path = path }

        fun setEncryptKey16(key: ByteArray) = apply { this.encryptKey16 = key }

        /**
         * AES/CBC needs exactly 16 IV bytes; any other length makes Logan.init fail and leaves
         * writing disabled.
         */
        fun setEncryptIV16(iv: ByteArray) = apply { this.encryptIV16 = iv }

        fun setDay(day: Int) = apply { this.day = day }

        fun setMaxFile(maxFileMB: Long) = apply { this.maxFile = maxFileMB }

        fun build(): LoganConfig {
            return LoganConfig(cachePath, path, encryptKey16, encryptIV16, day, maxFile)
        }
    }
}
