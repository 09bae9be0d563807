/*
 * Enumerates named key and IV string pairs; PROD is the only entry.
 */
package com.callaria.gtlog

/**
 * Logan 加密用的 key / iv，各 16 字节
 */
enum class AesKey(val key: String, val iv: String) {
    PROD("YOUR_AES_KEY_16B", "YOUR_AES_IV_16BY")
}
