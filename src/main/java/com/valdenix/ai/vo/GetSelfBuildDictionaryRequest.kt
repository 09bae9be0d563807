/*
 * Gson request body for a paged list, with page number, page size and book type.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class GetSelfBuildDictionaryRequest(
    @SerializedName("pageNum") val pageNum: Int,
    @SerializedName("pageSize") val pageSize: Int,
    @SerializedName("bookType") val bookType:Int,
)
