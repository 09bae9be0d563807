/*
 * Decides whether the app is in the foreground by scanning the running process list for its own
 * package name.
 */
package com.valdenix.ai.library.utils

import android.app.ActivityManager
import android.content.Context

object SysInfoUtil {

    /**
     * True when this app's process is the foreground process.
     */
    @JvmStatic
    fun isAppOnForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as background.
        val processes = manager.runningAppProcesses ?: return false
        return processes.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
