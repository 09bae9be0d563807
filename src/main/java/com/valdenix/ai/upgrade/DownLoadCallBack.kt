/*
 * Listener for the download progress, failure and completion events of AppUpgradeDownloadUtil.
 */
package com.valdenix.ai.upgrade

interface DownLoadCallBack {
    fun updateProgress(progress: Int)
    fun updateFailed()
    fun downloadComplete()
}
