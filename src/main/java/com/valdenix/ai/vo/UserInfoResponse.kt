/*
 * Profile response whose fields are the user's avatar, nickname, signature, sex, birth, grade and
 * area, each with an empty or zero default.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * The class extends HttpResponse with itself as the type argument, so one type serves as both the
 * response envelope and its payload, and the profile fields also sit on the envelope.
 */
class UserInfoResponse(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("nickname")
    val nickname: String = "",
    @SerializedName("signature")
    val signature: String = "",
    @SerializedName("sex")
    val sex: Int = 0,
    @SerializedName("birth")
    val birth: String = "",
    @SerializedName("grade")
    val grade: Int = 0,
    @SerializedName("areaCode")
    val areaCode: String = "",
    @SerializedName("areaName")
    val areaName: String = ""
) : HttpResponse<UserInfoResponse>()
