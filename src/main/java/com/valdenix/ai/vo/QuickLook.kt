/*
 * Serializable pair of type and displayType strings read from JSON, both empty by default.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class QuickLook(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("displayType")
    val displayType: String = "",
) : Serializable
