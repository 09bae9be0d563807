/*
 * Wraps one integer read from JSON key t, defaulting to zero.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class WordItem(
    @SerializedName("t")
    val t:Int = 0
)
