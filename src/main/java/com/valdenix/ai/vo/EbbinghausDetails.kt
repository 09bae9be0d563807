/*
 * Serializable Gson model carrying a single word count, defaulting to zero.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EbbinghausDetails(
    @SerializedName("wordCount") val wordCount: Int = 0
) : Serializable
