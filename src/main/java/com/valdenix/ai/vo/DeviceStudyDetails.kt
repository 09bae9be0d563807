/*
 * Pairs a device's study Details with its word list; both default to empty.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class DeviceStudyDetails(
    @SerializedName("details") val details: Details = Details(),
    @SerializedName("words") val words: List<WordItem> = listOf()
)
