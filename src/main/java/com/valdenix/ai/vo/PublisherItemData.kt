/*
 * Serializable publisher entry read from JSON, with a display name and numeric id defaulting to
 * empty and 0.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PublisherItemData(
    @SerializedName("publisherName")
    val publisherName: String = "",

    @SerializedName("id")
    val id: Int = 0

) : Serializable
