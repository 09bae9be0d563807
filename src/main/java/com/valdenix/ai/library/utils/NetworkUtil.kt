/*
 * Reports whether the device has a connected active network right now.
 */
package com.valdenix.ai.library.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    @JvmStatic
    fun isNetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as not available.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
