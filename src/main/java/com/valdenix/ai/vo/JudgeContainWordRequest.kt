/*
 * Gson request body listing the words to check, empty by default.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

class JudgeContainWordRequest(
    @SerializedName("wordList") val wordList: List<String> = emptyList()
)
