/*
 * Request body for syncing one learning plan, identified by the word card client id and the client
 * plan id.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * learnedNum and learnedWords are set independently, so nothing in this class keeps the count
 * equal to the list size.
 */
class SyncPlanRequest(
    @SerializedName("wordCardClientId")
    val wordCardClientId: String = "",
    @SerializedName("clientPlanId")
    val clientPlanId: String = "",
    @SerializedName("dictionaryId")
    val dictionaryId: String = "",
    @SerializedName("dictionaryName")
    val dictionaryName: String = "",
    @SerializedName("memoryMode")
    val memoryMode: String = "",
    @SerializedName("learnedNum")
    val learnedNum: Int = 0,
    @SerializedName("learnedWords")
    val learnedWords: List<LearnWord> = ArrayList()
)
