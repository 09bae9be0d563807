/*
 * Request body carrying a single integer under the JSON key score.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class SatisfactionRequest(
    @SerializedName("score")
    val score: Int = 0
)
