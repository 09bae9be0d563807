package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * 登录响应数据
 */
class LoginResponse(
    @SerializedName("userId") val userId: String = "",
) : HttpResponse<LoginResponse>()
