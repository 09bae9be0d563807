/*
 * Describes one dictionary book as parsed from JSON by Gson, and is Serializable so it can be
 * passed through Java serialization; DictionaryList pages hold these.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and keys missing from the
 * JSON keep these values; bookType starts at -1 rather than 0, and bookCoverIndex at "0,0".
 */
data class DictionaryData(
    @SerializedName("publishName")
    var publishName: String = "",
    @SerializedName("gradeName")
    var gradeName: String = "",
    @SerializedName("publishingCompanyName")
    val publishingCompanyName: String = "",
    @SerializedName("fileName")
    val fileName: String = "",
    @SerializedName("showName")
    var showName: String = "",
    @SerializedName("wordCount")
    var wordCount: Int = 0,
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("isbn")
    val isbn: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("bookId")
    var bookId: Int = 0,
    @SerializedName("stage")
    var stage: String = "",
    @SerializedName("bookCoverIndex")
    var bookCoverIndex: String = "0,0",
    @SerializedName("bookCoverGtUrl")
    var bookCoverGtUrl: String = "",
    @SerializedName("bookType")
    var bookType: Int = -1
) : Serializable
