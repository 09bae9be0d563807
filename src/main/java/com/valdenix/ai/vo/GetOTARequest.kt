/*
 * Holds a timestamp, nonce and the currently installed version string, and signs them together
 * with the fixed app credentials through SecurityUtil for an update check.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.library.utils.SecurityUtil

import java.util.SortedMap
import java.util.TreeMap

class GetOTARequest(
    val timestamp: String,
    val nonce: String,
    val oldVersion: String
) {
    companion object {
        const val APP_ID = "YOUR_APP_ID"
        const val appSecret = "YOUR_APP_SECRET"
    }

    val signature: String
        get() {
            // Keys come out in string order: appId, appsecret, nonce, oldVersion, timestamp. The
            // map is rebuilt on every read of the property.
            val paramMap: SortedMap<String?, String?> = TreeMap()
            paramMap["appId"] = APP_ID
            paramMap["timestamp"] = timestamp
            paramMap["nonce"] = nonce
            paramMap["oldVersion"] = oldVersion
            paramMap["appsecret"] = appSecret
            return SecurityUtil.signature(paramMap)
        }
}
