/*
 * One page of dictionary results with its paging counters, used as the data of
 * DictionaryListResponse; list is empty when the key is absent.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

data class DictionaryList(
    @SerializedName("totalCount")
    val totalCount: Int = 0,
    @SerializedName("pageSize")
    val pageSize: Int = 0,
    @SerializedName("totalPage")
    val totalPage: Int = 0,
    @SerializedName("currPage")
    val currPage: Int = 0,
    @SerializedName("list")
    val list: List<DictionaryData> = arrayListOf()
)
