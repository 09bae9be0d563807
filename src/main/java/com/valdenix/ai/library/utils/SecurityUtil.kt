/*
 * Builds request signatures from parameter maps as an MD5 over a query-style string.
 */
package com.valdenix.ai.library.utils

object SecurityUtil {

    /**
     * Joins the entries in the map's own order (callers pass a sorted map that already holds
     * appId and appsecret) as key=value with "&", and returns the lowercase hex MD5 of that.
     */
    @JvmStatic
    fun signature(params: Map<out String?, String?>): String {
        // A null key or value appears as the text "null".
        return MD5.getStringMD5(params.entries.joinToString("&") { "${it.key}=${it.value}" })
    }
}
