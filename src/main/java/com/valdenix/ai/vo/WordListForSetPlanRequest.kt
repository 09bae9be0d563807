/*
 * Carries the timestamp, nonce and textbook id for fetching a book's word list, and signs them
 * together with the appId and appsecret entries.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.library.utils.SecurityUtil

import java.util.SortedMap
import java.util.TreeMap

/**
 * 按教材获取单词列表的请求
 */
class WordListForSetPlanRequest(
    //当前时间戳
    val timestamp: String,
    //携带的随机字符串
    val nonce: String,
    //教材id
    val bookId: String
) {
    /**
     * TreeMap keeps its keys in natural sort order, so the signature input does not depend on
     * insertion order.
     */
    fun getSignature(): String {
        val maps: SortedMap<String?, String> =
            TreeMap()
        maps.put("appId", "YOUR_APP_ID")
        maps.put("timestamp", timestamp)
        maps.put("nonce", nonce)
        maps.put("bookId", bookId)
        maps.put("appsecret", "YOUR_APP_SECRET")
        return SecurityUtil.signature(maps)
    }
}
