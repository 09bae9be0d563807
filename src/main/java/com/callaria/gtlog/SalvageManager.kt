/*
 * Carries out remote log-collection tasks for this device, received either by polling the server
 * or by pass-through push. Both paths reach handleTask, which picks the days in the task's time
 * window that have local log files, uploads each one through GTLog.uploadLogWithDate, waits for
 * all of them, and then reports the result through LogApi. logConfig is shared state: saveUserInfo
 * replaces it, and push handling matches tasks against its deviceId.
 */
package com.callaria.gtlog

import android.net.Uri
import android.text.TextUtils
import com.bjhl.xg.push.model.BJPushMessage
import com.callaria.gtlog.lib.LogFileUtil
import com.callaria.gtlog.lib.Logan
import com.callaria.gtlog.model.SalvageTask
import java.util.concurrent.CountDownLatch
import org.json.JSONObject

class SalvageManager(private var logConfig: GTLogConfig) {
    private var logAPI: LogApi

    /**
     * Registration with the server happens here only when a unionId is set.
     */
    init {
        logAPI = LogApi()
        if (!TextUtils.isEmpty(logConfig.unionId)) {
            logAPI.saveUserInfo(logConfig)
        }
    }

    fun saveUserInfo(logConfig: GTLogConfig) {
        this.logConfig = logConfig
        logAPI.saveUserInfo(logConfig)
    }

    /**
     * handleTask runs on the thread that calls onSuccess and blocks that thread until every day's
     * upload has reported back.
     */
    fun uploadLogIfNeeded(checkCallback: GTLog.CheckCallback?) {
        logAPI.uploadLogIfNeeded(logConfig, object : LogApi.INetResponse<SalvageTask> {
            override fun onSuccess(result: SalvageTask) {
                checkCallback?.onResult(true)
                handleTask(result, SALVAGE_CHANNEL_HTTP)
            }

            override fun onFailed(code: Int, reason: String) {
                checkCallback?.onResult(false)
            }
        })
    }

    /**
     * Returns true whenever the payload's URI has action uploadLog, even if no task targets this
     * device; a malformed payload is logged and yields false.
     */
    fun handlePushMessage(message: BJPushMessage?): Boolean {
        var isSalvagePush = false
        if (message?.type == BJPushMessage.MessageType.PassThroughMessage) {
            try {
                val jsonObject = JSONObject(message.message)
                val s = jsonObject.optString("s")
                val uri = Uri.parse(s)
                if ("uploadLog" == uri.getQueryParameter("a")) {
                    val models = uri.getQueryParameter("models")
                    val tasks = GTLogUtil.transformSalvageTasks(models)
                    if (tasks.isNotEmpty()) {
                        var index = -1
                        for (i in tasks.indices) {
                            if (TextUtils.equals(logConfig.deviceId, tasks[i].deviceId)) {
                                index = i
                                break
                            }
                        }
                        if (index >= 0) {
                            // Only the first task that matches this device runs, on a new thread
                            // because handleTask blocks on a latch.
                            Thread(Runnable { handleTask(tasks[index], SALVAGE_CHANNEL_PUSH) }).start()
                        }
                    }
                    isSalvagePush = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return isSalvagePush
    }

    private fun handleTask(task: SalvageTask, salvageChannel: Int) {
        val allFilesInfo = Logan.getAllFilesInfo()
        val dateList = mutableListOf<String>()
        if (allFilesInfo != null && allFilesInfo.isNotEmpty()) {
            // Steps one day at a time while below endTime, and the do-while checks beginTime's day
            // even when endTime is not later. For example, begin day 1 10:00 and end day 3 08:00
            // checks days 1 and 2, then stops.
            var tempTime = task.beginTime
            do {
                val day = LogFileUtil.getDayStr(tempTime)
                if (allFilesInfo.containsKey(day)) {
                    dateList.add(day)
                }
                tempTime += LogFileUtil.ONE_DAY_MILLS
            } while (tempTime < task.endTime)
            // The end day is added separately because the stepping can stop short of it, as in the
            // example above; the contains check prevents a duplicate.
            if (allFilesInfo.containsKey(LogFileUtil.getDayStr(task.endTime)) && !dateList.contains(LogFileUtil.getDayStr(task.endTime))) {
                dateList.add(LogFileUtil.getDayStr(task.endTime))
            }
        }
        if (dateList.size == 0) {
            logAPI.updateStatus(task.id, LogApi.TASK_STATUS_FAILED)
        } else {
            // Any failed callback clears this shared flag, and in that case no status is reported
            // at all.
            val success = booleanArrayOf(true)
            val latch = CountDownLatch(dateList.size)
            for (date in dateList) {
                val params = UploadParams.Builder().setCallback(object : UploadParams.UploadCallback {
                    override fun onSuccess(msg: String) {
                        latch.countDown()
                    }

                    override fun onFailure(errCode: Int, msg: String) {
                        success[0] = false
                        latch.countDown()
                    }
                }).build()
                GTLog.uploadLogWithDate(date, params)
            }
            try {
                // Returns only after each day's upload has called back once, whether it succeeded
                // or failed.
                latch.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            if (success[0]) {
                when (salvageChannel) {
                    SALVAGE_CHANNEL_PUSH -> logAPI.updateStatus(task.id, LogApi.TASK_STATUS_SUCCESS_PUSH)
                    SALVAGE_CHANNEL_HTTP -> logAPI.updateStatus(task.id, LogApi.TASK_STATUS_SUCCESS_HTTP)
                }
            }
        }
    }

    companion object {
        const val SALVAGE_CHANNEL_PUSH = 1
        const val SALVAGE_CHANNEL_HTTP = 2
    }
}
