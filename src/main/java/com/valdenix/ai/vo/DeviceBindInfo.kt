/*
 * Holds a device's binding fields as mapped from JSON by Gson; series, di, handle and sign are var
 * so they can be filled in later.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class DeviceBindInfo(
    @SerializedName("apkIsbn")
    val apkIsbn: String = "",
    @SerializedName("series")
    var series: String = "",
    @SerializedName("bleName")
    val bleName: String = "",
    @SerializedName("di")
    var di: String = "",
    @SerializedName("handle")
    var handle: String = "",
    @SerializedName("sign")
    var sign: String = "",
) {
    /**
     * True only when bleName is non-empty; no other field is checked.
     */
    val isValid
        get() = bleName.isNotEmpty()
}
