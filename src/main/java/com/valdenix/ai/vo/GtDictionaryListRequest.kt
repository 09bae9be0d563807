/*
 * Gson paging request with page number and size, both defaulting to zero.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class GtDictionaryListRequest(
    @SerializedName("pageNum") val pageNum: Int = 0,
    @SerializedName("pageSize") val pageSize: Int = 0
)
