/*
 * Typed HTTP response listing matched words and their count. The count is read from the JSON key
 * exactly as spelled in its annotation.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

class JudgeContainWordResponse(
    @SerializedName("containWordList") val containWordList: MutableList<String> = mutableListOf(),
    @SerializedName("contailWordCount") val containWordCount: Int = 0
) : HttpResponse<JudgeContainWordResponse>()
