/*
 * Gson request body carrying a book id, which defaults to zero.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class GetRecommendWordsHeaderRequest(
    @SerializedName("bookId") val bookId: Int = 0
)
