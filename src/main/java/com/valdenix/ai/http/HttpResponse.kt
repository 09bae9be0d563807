/*
 * Gson starts from the declared defaults, so a reply without code keeps 0 and counts as success.
 */
package com.valdenix.ai.http

import com.google.gson.annotations.SerializedName

/**
 * Common envelope of the Gt and Jxw APIs: code 0 means success, the payload is under data.
 */
open class HttpResponse<T> {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: T? = null
}
