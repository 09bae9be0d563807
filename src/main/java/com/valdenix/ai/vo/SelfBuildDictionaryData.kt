/*
 * Gson-mapped entry for one self-built word book, read as a list element of
 * SelfBuildDictionaryResponse.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and a key absent from the
 * JSON leaves its empty or zero value.
 */
class SelfBuildDictionaryData(
    @SerializedName("bookId")
    val bookId: Int = 0,
    @SerializedName("showName")
    val showName: String = "",
    @SerializedName("wordCount")
    val wordCount: Int = 0,
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("gradeName")
    val gradeName: String = "",
    @SerializedName("updateTime")
    val updateTime: Long = 0L
)
