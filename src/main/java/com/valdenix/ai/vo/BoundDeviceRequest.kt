/*
 * Request body for binding a word-card device, identified by client id, name, type and MAC
 * address, each sent as a string.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class BoundDeviceRequest(
    @SerializedName("wordCardClientId")
    val wordCardClientId: String = "",

    @SerializedName("wordCardName")
    val wordCardName: String = "",

    @SerializedName("wordCardType")
    val wordCardType: String = "",

    @SerializedName("cardMacAddress")
    val cardMacAddress: String = "",
)
