/*
 * Turns JSON text from the log backend into SalvageTask objects, either one at a time or from an
 * array. Neither method throws: parse errors are printed and whatever was built so far is
 * returned.
 */
package com.callaria.gtlog

import com.callaria.gtlog.model.SalvageTask
import org.json.JSONArray
import org.json.JSONObject

/**
 *日志工具类
 *
 */
class GTLogUtil {
    companion object {
        @JvmStatic
        fun transformSalvageTask(str: String): SalvageTask {
            val salvageTask = SalvageTask()
            try {
                // Only the JSONObject constructor can throw here. The opt getters return 0 or an
                // empty string for missing keys, so absent fields come back as those values rather
                // than failing.
                with(JSONObject(str)) {
                    salvageTask.id = optLong("id")
                    salvageTask.appId = optString("appId")
                    salvageTask.deviceId = optString("deviceId")
                    salvageTask.unionId = optString("unionId")
                    salvageTask.addTime = optLong("addTime")
                    salvageTask.beginTime = optLong("beginTime")
                    salvageTask.endTime = optLong("endTime")
                    salvageTask.status = optInt("status")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return salvageTask
        }

        @JvmStatic
        fun transformSalvageTasks(str: String?): List<SalvageTask> {
            val salvageTaskList = mutableListOf<SalvageTask>()
            try {
                // Each element is read back as a string and reparsed by transformSalvageTask. If
                // the array text is malformed the returned list is empty, and an error partway
                // through keeps the tasks already added.
                with(JSONArray(str)) {
                    for (index in 0 until length()) {
                        val data = getString(index)
                        salvageTaskList.add(transformSalvageTask(data))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return salvageTaskList
        }
    }
}
