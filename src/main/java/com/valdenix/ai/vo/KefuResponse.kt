/*
 * Typed HTTP response holding connection parameters, and it joins them into one address string for
 * opening the chat page.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

class KefuResponse(
    @SerializedName("imVendorAddress") val imVendorAddress: String = "",
    @SerializedName("authToken") val authToken: String = "",
    @SerializedName("kefuNumber") val kefuNumber: String = "",
    @SerializedName("titlebarLess") val titlebarLess: String = "",
    @SerializedName("from") val from: String = ""
) : HttpResponse<KefuResponse>() {

    /**
     * Appends the four fields as query parameters in a fixed order. An empty field still leaves
     * its key, so with all fields empty the result is
     * "?authToken=&kefuNumber=&titlebarLess=&from=".
     */
    fun getKefuUrl(): String {
        return imVendorAddress + "?authToken=" + authToken + "&kefuNumber=" + kefuNumber + "&titlebarLess=" + titlebarLess + "&from=" + from
    }
}
