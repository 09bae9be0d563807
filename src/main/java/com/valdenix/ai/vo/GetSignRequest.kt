/*
 * Collects timestamp, nonce, optional series and two ISBN values, then signs them along with the
 * fixed app credentials through SecurityUtil.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.library.utils.SecurityUtil

import java.util.SortedMap
import java.util.TreeMap

class GetSignRequest(
    val timestamp: String,
    val nonce: String,
    val series: String?,
    val appIsbn: String,
    val extraIsbn: String
) {

    companion object {
        const val APP_ID = "YOUR_APP_ID"
        const val appSecret = "YOUR_APP_SECRET"
    }

    val signature: String
        get() {
            // TreeMap ordering gives appId, appIsbn, appsecret, extraIsbn, nonce, series,
            // timestamp, because 'I' sorts before 's'.
            val paramMap: SortedMap<String?, String?> = TreeMap()
            paramMap["appId"] = APP_ID
            paramMap["timestamp"] = timestamp
            paramMap["nonce"] = nonce
            // A null series leaves its key out of the map entirely, so the signing input has only
            // six entries.
            series?.let { paramMap["series"] = series }
            paramMap["appIsbn"] = appIsbn
            paramMap["extraIsbn"] = extraIsbn
            paramMap["appsecret"] = appSecret
            return SecurityUtil.signature(paramMap)
        }
}
