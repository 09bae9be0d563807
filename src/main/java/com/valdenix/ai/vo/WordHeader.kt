/*
 * Pairs a textbook's information with its units and their words; bookInfo may be null, and
 * wordInfo defaults to an empty list.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

/**
 * 教材信息和单元信息
 */
class WordHeader(

    //教材信息
    @SerializedName("bookInfo")
    val bookInfo: BookInfo? = null,

    //单元和单词信息
    @SerializedName("wordInfo")
    val wordInfo: List<WordInfo> = emptyList()

){
    override fun toString(): String {
        return "WordsHeaderResponse(bookInfo=$bookInfo, wordInfo=$wordInfo)"
    }

}
