/*
 * Request body holding a single wordCardClientId string, empty by default.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class UnboundDeviceRequest(
    @SerializedName("wordCardClientId")
    val wordCardClientId: String = ""
)
