/*
 * Gson response with an integer code and a nullable list of page_content strings.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

data class OcrForWordsResponse(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("page_content")
    val page_content: List<String>? = emptyList()
)
