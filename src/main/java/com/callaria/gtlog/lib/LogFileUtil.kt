/*
 * Day naming shared by the log writer and its cleanup.
 */
package com.callaria.gtlog.lib

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogFileUtil {
    const val ONE_DAY_MILLS = 24 * 60 * 60 * 1000L

    private const val DAY_PATTERN = "yyyy-MM-dd"

    internal val DAY_REGEX = Regex("\\d{4}-\\d{2}-\\d{2}")

    /**
     * Day string (local time) that names the log file of that day, e.g. 2024-05-01.
     */
    fun getDayStr(timeMillis: Long): String {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // ASCII digits that DAY_REGEX matches.
        return SimpleDateFormat(DAY_PATTERN, Locale.US).format(Date(timeMillis))
    }
}
