/*
 * Holds one word's dictionary entry as read by Gson: spelling, British and American phonetics with
 * their audio URLs, paraphrases at three textbook levels, synonyms, antonyms, examples and
 * phrases. Each JSON key matches its property name, and every string defaults to empty.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

/**
 * The selected flag is only UI state: being transient, Gson neither reads nor writes it.
 */
data class WordDetailData(
    @SerializedName("explain")
    val explain: String = "",//解释
    @SerializedName("engPhonetic")
    val engPhonetic: String = "",//英音
    @SerializedName("synon")
    val synon: String = "",//同义词
    @SerializedName("highTextbookParaphrase")
    val highTextbookParaphrase: String = "",//高中解释
    @SerializedName("anton")
    val anton: String = "",//反义词
    @SerializedName("usaPhoneticUrl")
    val usaPhoneticUrl: String = "",//美音地址
    @SerializedName("engPhoneticUrl")
    val engPhoneticUrl: String = "",//英音地址
    @SerializedName("primaryTextbookParaphrase")
    val primaryTextbookParaphrase: String = "",//小学解释
    @SerializedName("example")
    val example: String = "",//例句
    @SerializedName("phrase")
    val phrase: String = "",//短语
    @SerializedName("middleTextbookParaphrase")
    val middleTextbookParaphrase: String = "",//初中释义
    @SerializedName("usaPhonetic")
    val usaPhonetic: String = "",//美音标
    @SerializedName("word")
    val word: String = "",//单词内容
    @Transient
    var selected: Boolean = false//单词是否被选中
)
