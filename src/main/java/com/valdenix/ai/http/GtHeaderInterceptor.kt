/*
 * Adds the bearer access token, a JSON Content-Type, the user id and the device id as headers to
 * every outgoing request, then passes it down the OkHttp chain. The values are read from
 * AuthManager and DeviceIdManager on each call, so a token changed after login is used by the next
 * request.
 */
package com.valdenix.ai.http

import android.os.Build
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.user.DeviceIdManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class GtHeaderInterceptor(val version: String) : Interceptor {
    companion object {
        const val AUTHORIZATION_HEADER = "Authorization"

        const val TOKEN_APPEND = "Bearer "

        const val CONTENT_TYPE_HEADER_KEY = "Content-Type"

        const val CONTENT_TYPE_HEADER_VALUE = "application/json"

        const val USERID = "userId"

        const val IMEI_HEADER_KEY = "imei"

        const val APP_VERSION_HEADER_KEY = "appVersion"

        const val DEVICE_HEADER_KEY = "deviceAlias"

        const val OS_HEADER_KEY = "os"

        const val OS_HEADER_VALUE = "Android"

        const val USER_AGENT = "user-agent"

        const val APP_NAME_HEADER_KEY = "statDevice"

        val APP_NAME_HEADER_VALUE: String = Build.MODEL

        var IMEI_VERSION_HEADER_VALUE = ""

        val DEVICE_HEADER_VALUE: String = Build.BRAND
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // newBuilder keeps the original URL, body and headers; addHeader appends, so a same-named
        // header already set by the caller stays alongside the one added here.
        val requestBuilder = chain.request().newBuilder()

        //通行证 token
        requestBuilder.addHeader(
            AUTHORIZATION_HEADER,
            TOKEN_APPEND + AuthManager.instance.accessToken
        )

        requestBuilder.addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)

        requestBuilder.addHeader(USERID, AuthManager.instance.userId)

        requestBuilder.addHeader(IMEI_HEADER_KEY, DeviceIdManager.instance.deviceId)

        return chain.proceed(requestBuilder.build())
    }
}
