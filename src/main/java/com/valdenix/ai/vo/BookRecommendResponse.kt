/*
 * Describes one recommended book sent by the server, including its cover image, grade label,
 * author tags and study count.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

/**
 * As a data class, it gets equals, hashCode, copy and toString generated over all seven
 * properties; studyNumber is typed as a String, unlike the Int wordCount.
 */
data class BookRecommendResponse(
    @SerializedName("bookId")
    val bookId: Int = 0,

    @SerializedName("showName")
    val showName: String = "",

    @SerializedName("wordCount")
    val wordCount: Int = 0,

    @SerializedName("imageUrl")
    val imageUrl: String = "",

    @SerializedName("gradeName")
    val gradeName: String = "",

    // 作者标签
    @SerializedName("authorIntroduction")
    val authorIntroduction: List<String> = emptyList(),

    // 学习人数
    @SerializedName("studyNumber")
    val studyNumber: String = "",
)
