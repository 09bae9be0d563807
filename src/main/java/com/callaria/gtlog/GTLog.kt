/*
 * Wraps the Logan file logger as a process-wide singleton. init stores the config, resolves the
 * cache and log directories, configures Logan with the encryption key and retention limits, and
 * registers a listener that flushes when the app goes to the background. The writers (w,
 * exception, onEvent) prefix the tag and pass the text to Logan.w with a numeric type, and in
 * debug mode they also echo it to Logcat. The upload paths flush first, build date strings
 * counting back from today, merge the default headers with the caller's headers and hand a
 * SendLogDefaultRunnable to Logan.s. Every public entry except d, i, e and clearLogs checks that
 * init ran with enable set before it touches the lateinit config.
 */
package com.callaria.gtlog

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.bjhl.xg.push.model.BJPushMessage
import com.callaria.gtlog.lib.LogFileUtil
import com.callaria.gtlog.lib.Logan
import com.callaria.gtlog.lib.LoganConfig
import com.callaria.gtlog.lib.SendLogDefaultRunnable
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

object GTLog {
    private const val DEFAULT_UPLOAD_DAYS = 1
    const val TYPE_EXCEPTION = 1
    const val TYPE_USER = 2

    private const val PREF_NAME = "gtlog"
    private const val GT_DIR = "gtlog"
    /**
     * Assigned only by the first accepted init, and reading it before that throws; upload and
     * setUserId reach it only after enableOrInit returns true.
     */
    private lateinit var mGTLogConfig: GTLogConfig
    private var mContextRef: WeakReference<Context>? = null
    /**
     * Set with compareAndSet, so only the first init call proceeds, even when calls race.
     */
    private val mInit = AtomicBoolean(false)
    /**
     * Becomes true only when init ran with enable set, and it gates writes, flushes and uploads.
     * Because a repeat init is rejected, init(context, false, config) leaves logging off for the
     * life of the process.
     */
    private var mEnable = false
    private var mPath: String? = null
    private var mCachePath: String? = null
    private var mSalvageManager: SalvageManager? = null
    const val TAG = "GTLog"
    const val TYPE_DEBUG = 11
    const val TYPE_NET = 12
    const val TYPE_NET_DIAGNOSE = 13
    private const val EXCEPTION_TAG = "exception"
    /**
     * Copied from the config on every init call, including a rejected repeat call, so a later call
     * can still switch debug behaviour.
     */
    internal var mIsDebug = false

    /**
     * 初始化，默认开启GTLog
     */
    fun init(context: Context?, gtLogConfig: GTLogConfig?) {
        init(context, true, gtLogConfig)
    }

    fun init(context: Context?, enable: Boolean, gtLogConfig: GTLogConfig?) {
        // On null arguments init returns before mInit is touched, so a later call with valid
        // arguments can still initialise.
        if (null == context || null == gtLogConfig) {
            Log.e(TAG, "参数错误")
            return
        }
        mIsDebug = gtLogConfig.isDebug
        // A repeat call throws in debug builds and is ignored silently otherwise.
        if (!mInit.compareAndSet(false, true)) {
            if (mIsDebug) {
                throw IllegalStateException("GTLog只能初始化一次！")
            }
            return
        }
        mContextRef = WeakReference<Context>(context)
        mGTLogConfig = gtLogConfig

        // Paths from the caller win. The defaults come from external storage and are null if it is
        // unavailable or the directory cannot be created.
        mCachePath = gtLogConfig.cachePath ?: getDefaultCachePath(context)
        mPath = gtLogConfig.path ?: getDefaultPath(context)

        if (enable) {
            // 按照环境初始化api域名
            BackEndEnv.init(mGTLogConfig.isTestEnv)
            // 初始化配置
            val config = LoganConfig.Builder()
                .setCachePath(mCachePath)
                .setPath(mPath)
                .setEncryptKey16(AesKey.PROD.key.toByteArray()) // key 使用 16 位
                .setEncryptIV16(AesKey.PROD.iv.toByteArray()) // iv 使用 16 位
                .setDay(gtLogConfig.keepDays)
                .setMaxFile(gtLogConfig.maxSizeMB)
                .build()
            Logan.init(config)
            if (mIsDebug) {
                Log.d(TAG, dumpConfig())
            }
            Logan.setDebug(mIsDebug)//是否开启debug日志
            // Set only after Logan is configured; writes made before this point are dropped by
            // enableOrInit.
            mEnable = true
            mSalvageManager = SalvageManager(gtLogConfig)
            // Flushes whenever the app enters the background, so buffered entries reach disk.
            ProcessLifecycle.getInstance(context).addAppEnterBackgroundListener(mAppEnterBackgroundListener)
        }
    }

    fun setUserId(userId: String) {
        if (!enableOrInit()) {
            return
        }
        // Stored in the shared config, so headers built afterwards send this id as unionId.
        mGTLogConfig.unionId = userId
        mSalvageManager?.saveUserInfo(mGTLogConfig)
    }

    private val mAppEnterBackgroundListener = object : ProcessLifecycle.AppEnterBackgroundListener {
        override fun onEnterBackground() {
            flush()
        }
    }

    fun clearLogs() {
        if (mIsDebug) {
            Log.d(TAG, "delete all files")
        }
        try {
            if (!TextUtils.isEmpty(mCachePath)) {
                deleteFolderFile(mCachePath, true)
            }
            if (!TextUtils.isEmpty(mPath)) {
                deleteFolderFile(mPath, true)
            }
        } catch (e: IOException) {
            if (mIsDebug) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when init ran with enable set. A disabled GTLog returns false quietly
     * without throwing.
     */
    private fun enableOrInit(): Boolean {
        if (!mEnable) {
            return false
        }
        if (!mInit.get()) {
            if (mIsDebug) {
                throw IllegalStateException("请先初始化GTLog")
            }
            return false
        }
        return true
    }

    /**
     * @deprecated 使用w()函数
     */
    @Deprecated("使用w()函数")
    fun onEvent(msg: String) {
        w(TYPE_USER, TAG, msg)
    }

    /**
     * @deprecated 使用w()函数
     */
    @Deprecated("使用w()函数")
    fun onEvent(type: LogType, msg: String) {
        // Any LogType other than EXCEPTION maps to TYPE_USER.
        w(if (type === LogType.EXCEPTION) TYPE_EXCEPTION else TYPE_USER, TAG, msg)
    }

    /**
     * @deprecated 使用w()函数
     */
    @Deprecated("使用w()函数")
    fun onEvent(tag: String, msg: String) {
        w(TYPE_USER, tag, msg)
    }

    /**
     * @deprecated 使用w()函数
     */
    @Deprecated("使用w()函数")
    fun onEvent(type: LogType, tag: String, msg: String) {
        w(if (type === LogType.EXCEPTION) TYPE_EXCEPTION else TYPE_USER, tag, msg)
    }

    fun exception(tag: String?, throwable: Throwable?) {
        var throwable = throwable
        // A reflective call wraps the real error, so one level is unwrapped and the cause's
        // message and stack are logged instead.
        if (throwable is InvocationTargetException) {
            val target = throwable.targetException
            if (null != target) {
                throwable = target
            }
        }

        throwable?.let {
            // Each part ends with "; " and a newline. A throwable with message "boom" and two
            // frames gives three lines, and a null message prints "null".
            var content = "${throwable.message}; \n"
            throwable.stackTrace?.forEach {
                content += "${it}; \n"
            }
            w(TYPE_EXCEPTION, tag, content)
        }
    }

    fun w(tag: String?, msg: String?, vararg args: Any?) {
        w(TYPE_USER, tag, msg, *args)
    }

    /**
     * The type is passed to Logan unchanged, and only TYPE_EXCEPTION changes the Logcat level.
     */
    fun w(type: Int, tag: String?, msg: String?, vararg args: Any?) {
        if (!enableOrInit()) {
            if (mIsDebug) {
                Log.e(TAG, "GTLog 被设置为关闭或未初始化")
            }
            return
        }
        if (msg.isNullOrBlank()) {
            if (mIsDebug) {
                Log.d(TAG, "日志内容不能为空")
            }
            return
        }
        var realMsg = msg
        // Formatting runs only when args are given, so a message that contains "%" but has no args
        // is written literally.
        if (args.isNotEmpty()) {
            try {
                // If formatting fails, an extra exception-typed entry records the raw text, and
                // the unformatted message is still written below with the requested type.
                realMsg = String.format(realMsg, *args)
            } catch (e: Exception) {
                if (mIsDebug) {
                    e.printStackTrace()
                }
                Logan.w("GTLogFormatException：${realMsg}", TYPE_EXCEPTION)
            }
        }
        if (mIsDebug) {
            if (TYPE_EXCEPTION == type) {
                Log.e(tag, realMsg)
            } else {
                Log.d(tag, realMsg)
            }
        }
        // A null or blank tag falls back to TAG; for example, tag null with msg "hi" is stored as
        // "GTLog:hi".
        Logan.w("${tag.takeIf { !it.isNullOrBlank() } ?: TAG}:$realMsg", type)
    }

    fun flush() {
        if (!mEnable) {
            return
        }
        if (!mInit.get()) {
            if (mIsDebug) {
                throw IllegalStateException("请先初始化GTLog")
            }
            return
        }
        // Logan.f writes buffered entries out to the log file.
        Logan.f()
    }

    fun dumpConfig(): String {
        // Returned before mGTLogConfig is read, because that field is unset when init never ran
        // with enable.
        if (!mEnable) {
            return "GTLog is disable!!!"
        }
        val json = JSONObject()
        try {
            json.put("path", mPath)
            json.put("cachePath", mCachePath)
            json.put("keepDay", mGTLogConfig.keepDays)
            json.put("maxSize", mGTLogConfig.maxSizeMB)
        } catch (e: Exception) {
            if (mIsDebug) {
                e.printStackTrace()
            }
        }
        return json.toString()
    }

    /**
     * 删除指定文件夹下所有文件
     */
    @Throws(IOException::class)
    private fun deleteFolderFile(filePath: String?, deleteThisPath: Boolean) {
        // Children are deleted depth-first before their parent. A failed delete is not reported,
        // and the walk simply continues.
        if (filePath.isNullOrEmpty()) {
            return
        }
        val file = File(filePath)
        if (file.isDirectory) {
            val files = file.listFiles()
            if (null != files && files.isNotEmpty()) {
                for (subFile in files) {
                    deleteFolderFile(subFile.absolutePath, true)
                }
            }
        }
        if (deleteThisPath) {
            if (!file.isDirectory) {
                //如果是文件，删除
                file.delete()
            } else { //目录
                val files = file.listFiles()
                // A directory is removed only when it is empty after its children were processed,
                // so a child that failed to delete keeps its parents.
                if (null == files || files.isEmpty()) {
                    file.delete()
                }
            }
        }
    }

    private fun getDefaultCachePath(context: Context): String? {
        context.externalCacheDir?.let {
            try {
                val path = it.absolutePath + File.separator + GT_DIR
                val logDir = File(path)
                if (!logDir.exists()) {
                    val createSuccessOrExist = logDir.mkdirs()
                    if (!createSuccessOrExist) {
                        return null
                    }
                }
                return path
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun getDefaultPath(context: Context): String? {
        // 优先/sdcard/Android/data/包名/files/gtlog
        // 兜底：上面方法获取失败的话，保存到对应的cache目录下
        context.getExternalFilesDir(null)?.absolutePath?.let {
            // Tries the app's external files directory first. If that is missing or mkdirs fails,
            // it falls back to the external cache directory, and it returns null when both fail.
            try {
                val path = it + File.separator + GT_DIR
                val logDir = File(path)
                if (logDir.exists() || logDir.mkdirs()) {
                    return path
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        context.externalCacheDir?.let {
            try {
                val path = it.absolutePath + File.separator + GT_DIR
                val logDir = File(path)
                if (!logDir.exists()) {
                    val createSuccessOrExist = logDir.mkdirs()
                    if (!createSuccessOrExist) {
                        return null
                    }
                }
                return path
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    // 上传日志

    /**
     * 上传当天日志
     */
    fun upload() {
        upload(getDefaultUploadParams())
    }

    /**
     * 上传
     */
    fun upload(uploadParams: UploadParams?) {
        if (!enableOrInit()) {
            return
        }
        val params = uploadParams ?: getDefaultUploadParams()
        // A zero or negative day count becomes DEFAULT_UPLOAD_DAYS, which is 1.
        val days = if (params.days > 0) params.days else DEFAULT_UPLOAD_DAYS
        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)
        val month = today.get(Calendar.MONTH)
        val day = today.get(Calendar.DAY_OF_MONTH)

        // Clearing and then setting only the year, month and day leaves the calendar at local
        // midnight today, so subtracting whole days gives earlier midnights.
        today.clear()
        today[year, month] = day
        var index = 0
        val dateArray = Array(days) { "" }
        // With days = 3, dateArray holds today, yesterday and the day before, in that order, each
        // formatted by LogFileUtil.getDayStr.
        while (days > index) {
            val timeInMillis = today.timeInMillis
            dateArray[index] = LogFileUtil.getDayStr(timeInMillis - LogFileUtil.ONE_DAY_MILLS * index)
            index++
        }
        uploadLog(dateArray, uploadParams)
    }

    fun uploadLogWithDate(date: String, uploadParams: UploadParams?) {
        if (!enableOrInit()) {
            return
        }
        uploadLog(arrayOf(date), uploadParams)
    }

    private fun uploadLog(dateArray: Array<String>?, uploadParams: UploadParams?) {
        // Flushing first puts the buffered entries into the files that are about to be sent.
        flush()

        val headers = getHeaders()
        // Caller headers overwrite default headers that have the same key.
        uploadParams?.headers?.let {
            for ((key, value) in it) {
                headers[key] = value
            }
        }
        val sendLogRunnable = SendLogDefaultRunnable()
        sendLogRunnable.setRequestHeader(headers)
        sendLogRunnable.url = BackEndEnv.uploadUrl
        sendLogRunnable.setSendLogCallback(UploadLogCallback(uploadParams))
        // Logan.s receives the date strings and the configured runnable that performs the send.
        Logan.s(dateArray, sendLogRunnable)
    }

    /**
     * 检查要不要上传日志
     */
    fun uploadLogIfNeeded(checkCallback: CheckCallback?) {
        if (!enableOrInit()) {
            return
        }
        // SalvageManager decides whether an upload is needed and reports the decision through
        // checkCallback.
        mSalvageManager?.uploadLogIfNeeded(checkCallback)
    }

    fun handlePushMessage(message: BJPushMessage?): Boolean {
        if (!enableOrInit()) {
            return false
        }
        // Returns false when logging is disabled or no SalvageManager exists; otherwise
        // SalvageManager reports whether it handled the message.
        return mSalvageManager?.handlePushMessage(message) ?: false
    }

    interface CheckCallback {
        fun onResult(needUpload: Boolean)
    }

    private fun getDefaultUploadParams(): UploadParams {
        val builder = UploadParams.Builder()
        builder.setDays(DEFAULT_UPLOAD_DAYS)
        builder.setHeader(getHeaders())
        return builder.build()
    }

    private fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "binary/octet-stream"
        // Missing config values are sent as empty strings rather than left out.
        headers["appId"] = mGTLogConfig.appId ?: ""
        headers["unionId"] = mGTLogConfig.unionId ?: ""
        headers["platform"] = "1" // 1:Android
        headers["appVersion"] = mGTLogConfig.appVersion ?: ""
        headers["deviceId"] = mGTLogConfig.deviceId ?: ""
        // Brand and model are joined with "#", for example "brand#model".
        headers["model"] = "${Build.BRAND}#${Build.MODEL}"
        headers["osVersion"] = Build.VERSION.RELEASE
        return headers
    }

    /**
     * 系统日志的内部处理
     */
    fun d(tag: String, msg: String) {
        // d, i and e only echo to Logcat in debug mode. They never write to Logan files and they
        // work without init.
        if (mIsDebug) {
            Log.d(tag, msg)
        }
    }

    fun i(tag: String, msg: String) {
        if (mIsDebug) {
            Log.i(tag, msg)
        }
    }

    fun e(tag: String, msg: String) {
        if (mIsDebug) {
            Log.e(tag, msg)
        }
    }
}
