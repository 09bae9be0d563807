/*
 * Gson model pairing a word with an integer type, which defaults to 1.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class LearnWord(
    @SerializedName("type") val type: Int = 1,
    @SerializedName("word") val word: String = ""
)
