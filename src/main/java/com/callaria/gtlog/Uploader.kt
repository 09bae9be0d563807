/*
 * Deprecated path that uploads the last few days of log files one by one on a single background
 * thread. upload flushes pending logs, takes the day count and token from params, finds each day's
 * files under two naming schemes, and queues one UploadFileRunnable per file. getRequestBody and
 * getHeaders supply the HTTP pieces for such a request.
 */
package com.callaria.gtlog

import android.util.Log
import com.callaria.gtlog.lib.LogFileUtil
import java.io.File
import java.util.Calendar
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Okio

@Deprecated(
    message = "废弃",
    replaceWith = ReplaceWith(
        expression = "GTLog.upload()"
    )
)
object Uploader {

    /**
     * With a single thread, queued file uploads run one at a time in the order they were
     * submitted.
     */
    private val DEFAULT_EXECUTOR: ExecutorService = Executors.newSingleThreadExecutor()

    private val executor: Executor = DEFAULT_EXECUTOR

    fun upload(
        source: UploadSource,
        params: Map<String, String>?,
        gtLogConfig: GTLogConfig?
    ) {
        gtLogConfig ?: return
        GTLog.flush()

        var days = 0
        var token: String? = null
        if (params != null) {
            // A non-numeric days value throws NumberFormatException here.
            days =
                if (params["days"].isNullOrBlank()) 0 else params["days"]!!.toInt()
            token = params["token"]
        }
        var uploadToken: String? = token
        // A push-triggered upload without a token is sent with "-1" instead.
        if (source == UploadSource.PUSH && token == null) {
            uploadToken = "-1"
        }
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DATE]
        // Clearing the calendar and then setting only year, month and day leaves today's local
        // midnight in cal.
        cal.clear()
        cal[year, month] = day
        // The range is inclusive, so days = 2 covers today and the two days before it, three days
        // in all.
        for (i in 0..days) {
            val currDayBegin = cal.timeInMillis - i * 24 * 3600 * 1000L
            val logFiles = getLogFilesOfDay(currDayBegin)
            if (logFiles != null) {
                for (logFile in logFiles) {
                    uploadFile(currDayBegin, logFile, source, uploadToken, gtLogConfig)
                }
            } else {
                Log.e("GTLog", "can't find file $i days before")
            }
        }
    }

    private fun getLogFilesOfDay(logFileDayTime: Long): List<File>? {
        val result: MutableList<File> = ArrayList()
        // One candidate is named by the day's start in milliseconds and the other by LogFileUtil's
        // day string; both are kept if they exist, and null means neither does.
        val oldStyle =
            File("", logFileDayTime.toString())
        if (oldStyle.exists()) {
            result.add(oldStyle)
        }
        val newStyle = File("", LogFileUtil.getDayStr(logFileDayTime))
        if (newStyle.exists()) {
            result.add(newStyle)
        }
        return if (result.size == 0) null else result
    }

    private fun uploadFile(
        dayTime: Long,
        file: File,
        source: UploadSource,
        token: String?,
        gtLogConfig: GTLogConfig
    ) {
        val url = ""
        if (url.isBlank()) {
            return
        }

        executor.execute(
            UploadFileRunnable(
                url,
                dayTime,
                source,
                token,
                gtLogConfig,
                file
            )
        )
    }

    internal fun getRequestBody(file: File): RequestBody {
        // Streams the file in chunks of at most 32000 bytes and flushes the sink after each one;
        // errors are printed and not rethrown.
        return object : RequestBody() {
            override fun contentType(): MediaType? {
                return MediaType.parse("binary/octet-stream")
            }

            override fun contentLength(): Long {
                return file.length()
            }

            override fun writeTo(sink: BufferedSink) {
                try {
                    val source = Okio.source(file)
                    val buffer = Buffer()
                    var read: Long
                    contentLength()
                    while (source.read(buffer, 32000).also { read = it } != -1L) {
                        sink.write(buffer, read)
                        sink.flush()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    internal fun getHeaders(
        dayTime: Long,
        source: UploadSource,
        token: String?,
        gtLogConfig: GTLogConfig
    ): Headers {
        val headers = HashMap<String, String>()
        return Headers.of(headers)
    }
}
