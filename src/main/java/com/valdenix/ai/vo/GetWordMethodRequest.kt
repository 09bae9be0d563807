/*
 * Gson request body carrying the word content, which defaults to an empty string.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class GetWordMethodRequest(
    @SerializedName("wordContent") val wordContent: String = ""
)
