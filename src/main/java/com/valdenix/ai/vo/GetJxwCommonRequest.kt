/*
 * Holds a caller-supplied timestamp and nonce and derives a request signature from them plus the
 * fixed app credentials in the companion object, using SecurityUtil.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.library.utils.SecurityUtil

import java.util.SortedMap
import java.util.TreeMap

class GetJxwCommonRequest(
    val timestamp: String,
    val nonce: String
) {
    companion object {
        const val APP_ID = "YOUR_APP_ID"
        const val appSecret = "YOUR_APP_SECRET"
    }

    val signature: String
        get() {
            // The TreeMap orders keys by string comparison: appId, appsecret, nonce, timestamp
            // ('I' sorts before 's'). The signature is rebuilt on every read.
            val paramMap: SortedMap<String?, String?> = TreeMap()
            paramMap["appId"] = APP_ID
            paramMap["timestamp"] = timestamp
            paramMap["nonce"] = nonce
            paramMap["appsecret"] = appSecret
            return SecurityUtil.signature(paramMap)
        }
}
