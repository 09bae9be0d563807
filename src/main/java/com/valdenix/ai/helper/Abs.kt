/*
 * A serializable pair of integers read from the Gson keys en and wn, each zero by default.
 */
package com.valdenix.ai.helper

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Abs(
    @SerializedName("en")
    var en: Int = 0,
    @SerializedName("wn")
    var wn: Int = 0
) :Serializable
