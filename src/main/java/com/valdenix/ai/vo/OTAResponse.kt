/*
 * Update-check response with version, download url and release notes. As a data class it compares
 * and hashes by these three fields.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

data class OTAResponse(
    @SerializedName("version") val version: String = "",
    @SerializedName("url") val url: String = "",
    @SerializedName("updateContent") val updateContent: String = ""
) : HttpResponse<OTAResponse>()
