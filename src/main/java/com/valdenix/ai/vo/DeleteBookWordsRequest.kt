/*
 * Request body for deleting words from a book. Besides the word list, it carries deleteAllWords,
 * which is sent as an integer rather than a boolean and defaults to 0.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class DeleteBookWordsRequest(
    @SerializedName("bookId")
    val bookId: Int = 0,

    @SerializedName("wordList")
    val wordList: List<String> = emptyList(),

    @SerializedName("deleteAllWords")
    val deleteAllWords: Int = 0,
)
