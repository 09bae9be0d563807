/*
 * Sends the logging module's HTTP calls through one OkHttp client. The calls register the user's
 * identifiers, ask the backend whether a salvage task exists, and report a task's status. Each
 * request takes its URL and authentication headers from BackEndEnv, and its identifiers from a
 * GTLogConfig. Every call is asynchronous: saveUserInfo and updateStatus only log the outcome,
 * while uploadLogIfNeeded reports through INetResponse on OkHttp's callback thread, not the
 * caller's.
 */
package com.callaria.gtlog

import android.util.Log
import com.callaria.gtlog.model.SalvageTask
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.io.IOException

/**
 *日志网络请求Api
 *
 */
@Suppress("EmptyMethod")
class LogApi {

    /**
     * 网络请求响应接口
     */
    interface INetResponse<Result> {
        fun onSuccess(result: Result)
        /**
         * In the calls made by this class, code is always TASK_STATUS_FAILED and reason holds the
         * explanation.
         */
        fun onFailed(code: Int, reason: String)
    }

    /**
     * Assigned once during construction by setupOkHttp and shared by all requests.
     */
    private lateinit var client: OkHttpClient

    init {
        setupOkHttp()
    }

    private fun setupOkHttp() {
        val builder = OkHttpClient.Builder()

        // The flag is read only when the client is built, so changing debug mode later does not
        // add or remove body logging for an existing LogApi.
        if (GTLog.mIsDebug) {
            val logInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                Log.d(TAG, message)
            })
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            builder.addInterceptor(logInterceptor)
        }
        client = builder.build()
    }

    fun saveUserInfo(logConfig: GTLogConfig) {
        // The authentication map is copied into a HashMap before the headers are built; each
        // request method begins with this same step.
        val headers = Headers.of(HashMap(BackEndEnv.getAuthentication()))
        val json = hashMapOf(
                Pair("appId", logConfig.appId),
                Pair("deviceId", logConfig.deviceId),
                Pair("pushId", logConfig.pushId),
                Pair("unionId", logConfig.unionId))
        // The body is the four identifiers as one JSON object.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSONObject(json).toString())
        val request = Request.Builder()
                .url(BackEndEnv.getSaveUserUrl())
                .headers(headers)
                .post(requestBody)
                .build()

        // Fire-and-forget: the result is only logged, and closing the response releases its
        // connection.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "onFailure")
            }

            override fun onResponse(call: Call, response: Response) {
                Log.d(TAG, "onResponse")
                response.close()
            }
        })
    }

    fun uploadLogIfNeeded(logConfig: GTLogConfig,
                          callback: INetResponse<SalvageTask>?) {
        val headers = Headers.of(HashMap(BackEndEnv.getAuthentication()))

        val params = hashMapOf(
                Pair("appId", logConfig.appId),
                Pair("deviceId", logConfig.deviceId),
                Pair("unionId", logConfig.unionId)
        )
        // The identifiers travel as query parameters on a GET, and addRequestParams builds that
        // query string.
        val url = addRequestParams(BackEndEnv.getUploadLogIfNeededUrl(), params)

        val request = Request.Builder()
                .get()
                .url(url)
                .headers(headers)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.onFailed(TASK_STATUS_FAILED, "check salvage task failed")
            }

            // A 2xx reply can still fail. Only when its JSON has code 200 is the data field parsed
            // into a SalvageTask and passed to onSuccess; otherwise the msg field becomes the
            // failure reason.
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    if (response.body() == null) {
                        callback?.onFailed(TASK_STATUS_FAILED, "data error")
                        return
                    }
                    // string() reads and closes the body. Malformed JSON lands in the catch and is
                    // reported as a parse error.
                    try {
                        val responseData = response.body()!!.string()
                        val jsonObject = JSONObject(responseData)
                        if (jsonObject.optInt("code") == 200) {
                            // transformSalvageTask does not throw, so a bad data field yields a
                            // task with default values rather than a failure.
                            val salvageTask = GTLogUtil.transformSalvageTask(
                                    jsonObject.optString("data"))
                            callback?.onSuccess(salvageTask)
                        } else {
                            callback?.onFailed(TASK_STATUS_FAILED, jsonObject.optString("msg"))
                        }
                    } catch (e: Exception) {
                        callback?.onFailed(TASK_STATUS_FAILED, "parse data error")
                    }
                } else {
                    // A non-2xx reply is closed without reading its body, and the HTTP status
                    // message is reported as the reason.
                    response.close()
                    callback?.onFailed(TASK_STATUS_FAILED, response.message())
                }
            }
        })
    }

    fun updateStatus(taskId: Long, status: Int) {
        val headers = Headers.of(HashMap(BackEndEnv.getAuthentication()))
        // Posts the task id and the new status as JSON; as with saveUserInfo, the outcome is only
        // logged.
        val json = hashMapOf(
                Pair("taskId", taskId),
                Pair("status", status)
        )
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSONObject(json).toString())
        val request = Request.Builder()
                .url(BackEndEnv.getUpdateStatusUrl())
                .headers(headers)
                .post(requestBody)
                .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "onFailure")
            }

            override fun onResponse(call: Call, response: Response) {
                Log.d(TAG, "onResponse")
                response.close()
            }
        })
    }

    /**
     * Example: with url u and params appId=a and deviceId=d this builds u?appId=a&deviceId=d, in
     * the map's iteration order. Keys and values are appended as given, and a null value becomes
     * the text null. A null or empty map yields u unchanged.
     */
    private fun addRequestParams(url: String, params: Map<String, String?>?): String {
        val sb = StringBuilder(url)
        sb.append("?")
        params?.let {
            for (param in it) {
                val key = param.key
                val value = param.value
                sb.append(key).append("=").append(value).append("&")
            }
        }
        // drop the trailing "&" (or the lone "?" when there are no params)
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    companion object {
        const val TAG = "LogApi"
        const val TASK_STATUS_SUCCESS_PUSH = 1
        const val TASK_STATUS_SUCCESS_HTTP = 2
        const val TASK_STATUS_FAILED = -1
    }
}
