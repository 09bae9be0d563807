/*
 * Typed HTTP response carrying a memory code and a memory method for a word, both defaulting to
 * empty strings.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

class GetWordMethodResponse(
    @SerializedName("memoryCode") val memoryCode: String = "",
    @SerializedName("memoryMethod") val memoryMethod: String = ""
) : HttpResponse<GetWordMethodResponse>()
