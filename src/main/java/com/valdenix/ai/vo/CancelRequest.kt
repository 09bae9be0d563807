/*
 * Request body for a cancellation, pairing a numeric reason code with free-text content.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class CancelRequest(
    @SerializedName("reasonType")
    val reasonType: Int = 0,

    @SerializedName("reasonContent")
    val reasonContent: String = ""
)
