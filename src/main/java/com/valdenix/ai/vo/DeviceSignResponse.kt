/*
 * Carries the sign and sn values returned by a device-sign call, typed through HttpResponse.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class DeviceSignResponse(
    @SerializedName("sign")
    val sign: String = "",
    @SerializedName("sn")
    val sn: String = ""
) : HttpResponse<DeviceSignResponse>()
