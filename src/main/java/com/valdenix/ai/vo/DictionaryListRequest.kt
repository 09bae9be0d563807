/*
 * Builds the signature for a paged dictionary-list request from its query values.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.library.utils.SecurityUtil
import java.util.TreeMap

class DictionaryListRequest(
    val timestamp: String,
    val nonce: String,
    val gradeName: String,
    val publisherId: String,
    val page: String,
    val limit: String
) {
    fun getSignature(): String {
        // TreeMap keeps keys sorted, so SecurityUtil.signature receives the parameters in the same
        // alphabetical order whatever order they are put in.
        val map = TreeMap<String, String>()
        map.put("appId", "YOUR_APP_ID")
        map.put("timestamp", timestamp)
        map.put("nonce", nonce)
        map.put("gradeName", gradeName)
        map.put("publisherId", publisherId)
        map.put("page", page)
        map.put("limit", limit)
        // The app secret goes into the signed map even though it is not one of the request's own
        // fields.
        map.put("appsecret", "YOUR_APP_SECRET")
        return SecurityUtil.signature(map)
    }
}
