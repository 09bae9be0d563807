/*
 * Gson request body whose JSON keys match its field names; request_id defaults to a new random
 * UUID for each instance.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName
import java.util.UUID

class OcrForWordsRequest(
    @SerializedName("request_id")
    val request_id: String = UUID.randomUUID().toString(),
    @SerializedName("url")
    val url: String = "",
    @SerializedName("subject")
    val subject: Int = 1000,
    @SerializedName("txt_card")
    val txt_card: String = ""
)
