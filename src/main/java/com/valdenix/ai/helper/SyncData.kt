/*
 * Gson-mapped container whose abs.en flag decides whether abs or qsc builds the uploaded stat.
 */
package com.valdenix.ai.helper

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SyncData(
    @SerializedName("bi") var bi: String = "",
    @SerializedName("abs") var abs: Abs = Abs(),    //abs模式相关
    @SerializedName("qsc") var qsc: Qsc = Qsc()
) : Serializable
