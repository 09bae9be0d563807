/*
 * Configures an upload target, headers and callback once. sendLog then posts a day file
 * synchronously with OkHttp and maps the outcome to the callback.
 */
package com.callaria.gtlog.lib

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File

/**
 * Uploads one day's log file as the raw request body to [url] with the request headers,
 * then reports to the send-log callback. Logan runs it off the main thread.
 */
class SendLogDefaultRunnable {

    interface SendLogCallback {
        fun onSuccess(msg: String)
        fun onFailure(code: Int, msg: String)
    }

    var url: String = ""
    private var headers: Map<String, String> = emptyMap()
    private var callback: SendLogCallback? = null

    fun setRequestHeader(headers: MutableMap<String, String>) {
        this.headers = headers
    }

    fun setSendLogCallback(callback: SendLogCallback) {
        this.callback = callback
    }

    /**
     * [file] is null when the day has no log file.
     */
    internal fun sendLog(day: String, file: File?) {
        // A missing file is reported as code -1 with no request made.
        if (file == null) {
            callback?.onFailure(-1, "no log file of $day")
            return
        }
        try {
            // fileDate is added after the shared headers, so it replaces any header of that name
            // among them.
            val request = Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .header("fileDate", day)
                .post(RequestBody.create(MediaType.parse("binary/octet-stream"), file))
                .build()
            // execute blocks the calling thread until the response arrives; use closes the
            // response afterwards.
            client.newCall(request).execute().use { response ->
                val body = response.body()?.string() ?: ""
                // HTTP failures report the status code and message; the body read above is
                // discarded.
                if (!response.isSuccessful) {
                    callback?.onFailure(response.code(), response.message())
                    return
                }
                val json = JSONObject(body)
                // A 2xx reply still fails unless its JSON code is 200; a missing code reads as 0.
                if (json.optInt("code") == 200) {
                    callback?.onSuccess(json.optString("msg"))
                } else {
                    callback?.onFailure(json.optInt("code"), json.optString("msg"))
                }
            }
        } catch (e: Exception) {
            // An empty or bad URL, a network error and a non-JSON body all land here as code -1.
            callback?.onFailure(-1, e.toString())
        }
    }

    companion object {
        /**
         * One client for all instances, so uploads share its connection pool.
         */
        private val client = OkHttpClient()
    }
}
