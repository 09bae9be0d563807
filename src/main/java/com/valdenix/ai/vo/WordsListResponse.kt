/*
 * Paged word list result with totals, page size, current page and the WordDetailData items; every
 * field has a default of zero or an empty list.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

class WordsListResponse(
    @field:SerializedName("totalCount") val totalCount: Int = 0,
    @field:SerializedName("pageSize") val pageSize: Int = 0,
    @field:SerializedName("totalPage") val totalPage: Int = 0,
    @field:SerializedName("currPage") val currPage: Int = 0,
    @field:SerializedName("list") val list: MutableList<WordDetailData> = arrayListOf(),
) : HttpResponse<WordsListResponse>()
