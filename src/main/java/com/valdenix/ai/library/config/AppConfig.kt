/*
 * Keeps process-wide settings in one singleton: the Application and version info given to init, a
 * debug flag, two OkHttp interceptor lists, a main-thread Handler and the current user id. Call
 * init before anything that needs the Application or versionInfo.
 */
package com.valdenix.ai.library.config

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.valdenix.ai.library.http.BackendEnvManager
import okhttp3.Interceptor

object AppConfig {

    private const val COMMON_SP_NAME = "valdenix_ai"
    private const val KEY_VERSION = "version"

    private var app: Application? = null

    @get:JvmName("application")
    val application: Application
        get() = getApplication()

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var versionInfo: VersionInfo

    class VersionInfo(val name: String, val buildNumber: Int, val commitHash: String)

    var debug: Boolean = false

    val gtInterceptors: MutableList<Interceptor> = ArrayList()

    val jxwInterceptors: MutableList<Interceptor> = ArrayList()

    /**
     * Created on first use and always bound to the main looper, whatever thread first reads it.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    var userId: String = ""

    const val TAG = "AppConfig"

    fun init(application: Application, versionInfo: VersionInfo) {
        this.app = application
        this.versionInfo = versionInfo
    }


    fun getApplication(): Application {
        // Fails fast when init has not run, rather than returning null.
        return app ?: throw RuntimeException("Please init in Application#onCreate first.")
    }

    fun openDebug() {
        debug = true
    }

    fun addGtInterceptor(interceptor: Interceptor) {
        gtInterceptors.add(interceptor)
    }

    fun addJxwInterceptor(interceptor: Interceptor) {
        jxwInterceptors.add(interceptor)
    }

    fun getCommonSP(name: String): SharedPreferences {
        return getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getSp(name: String): SharedPreferences {
        // The file name joins name, userId and host name, so with name "plan" and userId "42" it
        // becomes "plan_42_" followed by the host name; an empty userId gives "plan__" plus the
        // host.
        return getApplication().getSharedPreferences(
            "${name}_${userId}_${BackendEnvManager.getInstance().HOST.name}",
            Context.MODE_PRIVATE
        )
    }

}
