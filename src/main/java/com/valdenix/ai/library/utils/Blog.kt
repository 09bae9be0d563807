/*
 * Logging front end that writes each message to Bugly's log and, through logan, to GTLog with a
 * millisecond timestamp prefixed to the tag. v goes only to Android's Log, and the one-argument
 * overloads use the default tag. flush asks GTLog to write out what it holds.
 */
package com.valdenix.ai.library.utils

import android.annotation.SuppressLint
import android.util.Log
import com.callaria.gtlog.GTLog
import com.tencent.bugly.crashreport.BuglyLog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 日志打印
 *
 */
object Blog {

    private const val TAG = "valdenix_ai"

    @JvmStatic
    fun i(tag: String, content: String) {
        BuglyLog.i(tag, content)
        // GTLog receives type 11 for i, d and w, 1 for e and 12 for n.
        logan(tag, content, 11)
    }

    @JvmStatic
    fun i(content: String) {
        i(TAG, content)
    }

    @JvmStatic
    fun v(tag: String, content: String) {
        Log.v(tag, content)
    }

    @JvmStatic
    fun v(content: String) {
        v(TAG, content)
    }

    @JvmStatic
    fun d(tag: String, content: String) {
        BuglyLog.d(tag, content)
        logan(tag, content, 11)
    }

    @JvmStatic
    fun d(content: String) {
        d(TAG, content)
    }

    @JvmStatic
    fun w(tag: String, content: String) {
        BuglyLog.w(tag, content)
        logan(tag, content, 11)
    }

    @JvmStatic
    fun w(content: String) {
        w(TAG, content)
    }

    @JvmStatic
    fun e(tag: String, content: String) {
        BuglyLog.e(tag, content)
        logan(tag, content, 1)
    }

    @JvmStatic
    fun e(content: String) {
        e(TAG, content)
    }

    @JvmStatic
    fun flush() {
        GTLog.flush()
    }

    @JvmStatic
    fun n(content: String) {
        // Bugly gets the fixed tag okhttp here, while GTLog gets the default tag.
        BuglyLog.d("okhttp", content)
        logan(TAG, content, 12)
    }

    private fun logan(tag: String, content: String, type: Int) {
        val date = Date()
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread safe,
        // across threads.
        @SuppressLint("SimpleDateFormat") val prefix =
            "[" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date) + "] "
        // GTLog.w is used for every level; only the type argument differs.
        GTLog.w(type, prefix + tag, content)
    }
}
