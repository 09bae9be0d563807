/*
 * Request body naming, by bookId, the book to delete.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class DeleteBookRequest(
    @SerializedName("bookId")
    val bookId: Int = 0
)
