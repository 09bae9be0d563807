/*
 * Typed HTTP response carrying temporary storage credentials, the endpoint and bucket, callback
 * settings and an expiration string, so the client can upload.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string when the class is constructed without arguments.
 */
class OSSToken(
    @SerializedName("accessKeyId") val accessKeyId: String = "",
    @SerializedName("accessKeySecret") val accessKeySecret: String = "",
    @SerializedName("securityToken") val securityToken: String = "",
    @SerializedName("callbackUrl") val callbackUrl: String = "",
    @SerializedName("callbackBody") val callbackBody: String = "",
    @SerializedName("endpoint") val endpoint: String = "",
    @SerializedName("bucketName") val bucketName: String = "",
    @SerializedName("expiration") val expiration: String = ""
) : HttpResponse<OSSToken>()
