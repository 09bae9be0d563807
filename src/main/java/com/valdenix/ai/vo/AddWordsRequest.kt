/*
 * Request body that adds the listed words to the book identified by bookId.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class AddWordsRequest(
    @SerializedName("bookId")
    val bookId: Int = 0,

    @SerializedName("wordList")
    val wordList: List<String> = emptyList()
)
