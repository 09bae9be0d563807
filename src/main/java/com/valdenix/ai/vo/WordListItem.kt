/*
 * Holds one textbook word-list entry: spelling, British and American phonetics, and paraphrases at
 * three textbook levels, all defaulting to empty. Its JSON keys match those of WordDetailData.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

data class WordListItem(

    //单词拼写
    @SerializedName("word")
    val word: String = "",
    //单词英式音标
    @SerializedName("engPhonetic")
    val engPhonetic: String = "",
    //单词美式音标
    @SerializedName("usaPhonetic")
    val usaPhonetic: String = "",
    //初级释义
    @SerializedName("primaryTextbookParaphrase")
    val primaryTextbookParaphrase: String = "",
    //中级释义
    @SerializedName("middleTextbookParaphrase")
    val middleTextbookParaphrase: String = "",
    //高级释义
    @SerializedName("highTextbookParaphrase")
    val highTextbookParaphrase: String = ""

)
