/*
 * Downloads an upgrade APK into the app's external cache directory and reports progress, failure
 * and completion to one weakly held DownLoadCallBack. downloadInBackground subscribes to
 * DownloadUtil's progress stream and keeps the subscription in downloadInBackgroundDisposable
 * until the stream ends. On completion, every other .apk in that cache directory is removed. A
 * listener only sees events from the point setCallback is called, and releaseCallback drops it.
 */
package com.valdenix.ai.upgrade

import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.rx.RetryWithFunction
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DownloadUtil
import io.reactivex.disposables.Disposable
import java.io.File
import java.lang.ref.WeakReference

/**
 * desc:下载更新工具类
 */
object AppUpgradeDownloadUtil {
    private const val TAG = "AppUpgradeDownloadUtil"

    /**
     * Public so callers can cancel a running download; it is set back to null when the download
     * fails or completes.
     */
    var downloadInBackgroundDisposable: Disposable? = null

    /**
     * Held weakly so this singleton does not keep the dialog alive; if the dialog has been
     * collected, events are dropped without notice.
     */
    private var downloadCallback: WeakReference<DownLoadCallBack>? = null

    private var isDownloadComplete = false

    /**
     * Example: versionName "2.1.0" gives 2.1.0.apk in the external cache directory, and an empty
     * name falls back to the fixed base name.
     */
    fun getToDownloadFile(versionName: String): File {
        return File(
            AppConfig.getApplication().externalCacheDir,
            (if (versionName.isEmpty()) "valdenix_zhineng" else versionName) + ".apk"
        )
    }

    fun downloadInBackground(url: String, path: String) {

        Blog.i(
            TAG,
            "appUpgradeLog->开始下载..."
        )

        Blog.i(
            TAG,
            "appUpgradeLog->url=$url"
        )
        Blog.i(
            TAG,
            "appUpgradeLog->path=$path"
        )

        // Each emitted Int is a progress value. Failed attempts go through RetryWithFunction(20)
        // before the error handler sees them.
        downloadInBackgroundDisposable = DownloadUtil.downloadFile(url, path)
            .retryWhen(RetryWithFunction(20))
            .ioToMain().subscribe(
                {
                    downloadCallback?.get()?.updateProgress(it)

                    Blog.i(
                        TAG,
                        "appUpgradeLog->下载进度:progress=$it"
                    )
                },
                {
                    Blog.e(
                        TAG,
                        "appUpgradeLog->下载异常:${it.message}"
                    )
                    it.printStackTrace()
                    downloadCallback?.get()?.updateFailed()
                    downloadInBackgroundDisposable?.dispose()
                    downloadInBackgroundDisposable = null
                },
                {
                    isDownloadComplete = true
                    Blog.i(
                        TAG,
                        "appUpgradeLog->下载完成"
                    )
                    downloadCallback?.get()?.downloadComplete()
                    // Runs after the listener has been told of completion. The path just written
                    // is passed in so that this file is kept.
                    deleteOlderVersionFile(path)
                    downloadInBackgroundDisposable?.dispose()
                    downloadInBackgroundDisposable = null
                })
    }

    private fun deleteOlderVersionFile(path: String) {
        val externalCacheDir = AppConfig.getApplication().externalCacheDir
        if (externalCacheDir != null && externalCacheDir.exists() && externalCacheDir.isDirectory) {
            val listFiles = externalCacheDir.listFiles()
            if (listFiles != null && listFiles.isNotEmpty())
                listFiles.forEach {
                    // Absolute paths are compared, so path must be absolute or the new APK is
                    // deleted as well. Subdirectories and files that are not .apk are left alone.
                    if (!it.isDirectory && it.absolutePath != path && it.name.endsWith(".apk")) {
                        it.delete()
                        Blog.i(
                            TAG,
                            "appUpgradeLog->删除旧版本apk ${it.name}"
                        )
                    }
                }
        }
    }

    fun setCallback(downloadCallback: AppUpgradeDialogFragment) {
        this.downloadCallback = WeakReference<DownLoadCallBack>(downloadCallback)
    }

    fun releaseCallback() {
        this.downloadCallback = null
    }
}
