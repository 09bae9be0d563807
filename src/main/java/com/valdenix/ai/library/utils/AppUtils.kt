/*
 * Reads the package info of the app's own package on every call, without caching.
 */
package com.valdenix.ai.library.utils

import android.content.Context

object AppUtils {

    /**
     * versionName of this app, or "" when the package manager has none.
     */
    @JvmStatic
    fun getVerName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
