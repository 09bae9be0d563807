/*
 * Serializable plan summary with mutable fields: a learned-word count plus Ebbinghaus and
 * quick-look details, which stay null until set.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PlanDetails(
    @SerializedName("learnedWordCount")
    var learnedWordCount: Int = 0,
    @SerializedName("ebbinghausDetails")
    var ebbinghausDetails: EbbinghausDetails? = null,
    @SerializedName("quickLook")
    var quickLook: QuickLook? = null
) : Serializable
