/*
 * Typed HTTP response with learned-days and learned-count totals, both zero by default.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

class MyInfoResponse(
    @SerializedName("learnDays") val learnDays: Int = 0,
    @SerializedName("learnedNum") val learnedNum: Int = 0
) : HttpResponse<MyInfoResponse>()
