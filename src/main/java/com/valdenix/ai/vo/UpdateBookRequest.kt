/*
 * Request body pairing a bookId with a showName, defaulting to 0 and empty.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class UpdateBookRequest(
    @SerializedName("bookId")
    val bookId: Int = 0,
    @SerializedName("showName")
    val showName: String = ""
)
