/*
 * Holds the query for a paged word list of one book and builds the signature for that request.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.library.utils.SecurityUtil
import java.util.TreeMap

class WordsListRequest(
    val timestamp: String,
    val nonce: String,
    val page: String,
    val limit: String,
    val bookId: String,
) {
    fun getSignature(): String {
        // TreeMap keeps its keys sorted, so the signed input always has the same order, whatever
        // order the keys were added in.
        val params = TreeMap<String, String>()
        params["appId"] = "YOUR_APP_ID"
        params["timestamp"] = timestamp
        params["nonce"] = nonce

        params["page"] = page
        params["limit"] = limit
        params["bookId"] = bookId

        params["appsecret"] = "YOUR_APP_SECRET"
        return SecurityUtil.signature(params)
    }
}
