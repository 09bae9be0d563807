/*
 * Carries the timestamp, nonce and word set for a word-detail query, and signs them the same way
 * as the book word-list request.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.library.utils.SecurityUtil

import java.util.SortedMap
import java.util.TreeMap

class WordsDetailRequest(
    //当前时间戳
    val timestamp: String,
    //携带的随机字符串
    val nonce: String,
    //单词集
    val wordList: String
) {
    /**
     * Only one key differs from the book request: wordList takes the place of bookId in the sorted
     * map.
     */
    fun getSignature(): String {
        val maps: SortedMap<String?, String> =
            TreeMap()
        maps.put("appId", "YOUR_APP_ID")
        maps.put("timestamp", timestamp)
        maps.put("nonce", nonce)
        maps.put("wordList", wordList)
        maps.put("appsecret", "YOUR_APP_SECRET")
        return SecurityUtil.signature(maps)
    }
}
