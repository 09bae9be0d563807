/*
 * Maps one unit name to the word spellings it contains, read from the unit and word JSON keys;
 * both default to empty.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

/**
 * 单元和单词信息
 */
class WordInfo(
    /**
     * 单元
     */
    @SerializedName("unit")
    val unit: String = "",
    /**
     * 单词集
     */
    @SerializedName("word")
    val word: List<String> = emptyList()
) {
    override fun toString(): String {
        return "WordInfo(unit='$unit', word=$word)"
    }
}
