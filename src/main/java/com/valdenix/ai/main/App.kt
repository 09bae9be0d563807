/*
 * Starts each app-wide service once per process from onCreate. The build configuration is loaded
 * first, and the saved login's user id is copied into AppConfig. Only then do remote logging, the
 * RxJava error hook, crash reporting, analytics, the login SDK, the list load-more view and the
 * Rock client start, in that order. Several of these steps read the same stored user id and attach
 * it only when it is non-empty. CrashReport is the exception and gets the id even when it is
 * empty.
 */
package com.valdenix.ai.main

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.core.PDConst
import com.ixtavan.passport.core.PassportBuilder
import com.ixtavan.rock.RockBuilder
import com.ixtavan.rock.RockClient
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.valdenix.ai.BuildConfig
import com.valdenix.ai.common.Config
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.http.BackendEnvManager
import com.valdenix.ai.library.utils.AppUtils
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.user.DeviceIdManager
import com.valdenix.ai.widget.SimpleLoadMoreView
import com.callaria.gtlog.GTLog
import com.callaria.gtlog.GTLogConfig
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.plugins.RxJavaPlugins
import java.util.LinkedHashMap

class App : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        initAppConfig()
        // A saved login names its user's storage again, as the login did.
        AppConfig.userId = AuthManager.getInstance().userId
        initRemoteLog()
        setRxJavaPlugins()
        initBugly()
        initGrowingIO()
        initPassport()
        initQuickAdapterConfig()
        initRockSDK()
        Blog.i("tag_login", "config init 当前登录用户:${AuthManager.getInstance().userId}")
    }

    private fun initAppConfig() {
        Config.init(
            this, AppConfig.VersionInfo(BuildConfig.VERSION_NAME,
                BuildConfig.BUILD_NUMBER,
                BuildConfig.COMMIT_HASH)
        )
    }

    private fun setRxJavaPlugins() {
        // Replaces RxJava's default handling of undeliverable errors, which would crash the app,
        // with logging the stack trace.
        RxJavaPlugins.setErrorHandler {
            Blog.e(Log.getStackTraceString(it))
        }
    }

    private fun initBugly() {
        // Set before the crash reporter starts, so early reports carry the id; it may be empty
        // when no login is saved.
        CrashReport.setUserId(AuthManager.getInstance().userId)
        // The last argument turns off the SDK's debug mode.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        CrashReport.putUserData(this, "commitHash", BuildConfig.COMMIT_HASH)
    }

    private fun initGrowingIO() {
        val configuration = Configuration()
            .trackAllFragments()
            .setTestMode(false)
            .setDebugMode(false)
            .setReadClipBoardEnable(false)
            .setChannel("")
        GrowingIO.startWithConfiguration(this, configuration)
        val userId = AuthManager.getInstance().userId
        // An empty id means no saved login, so the analytics user is left unset.
        if (userId.isNotEmpty()) {
            GrowingIO.getInstance().setUserId(userId)
        }
    }

    private fun initPassport() {
        // Stays production when no environment check matches; dev, test and beta all map to
        // TYPE_TEST.
        var envType = PDConst.EnvironmentType.TYPE_PROD
        if (BackendEnvManager.getInstance().isDevEnv) {
            envType = PDConst.EnvironmentType.TYPE_TEST
        } else if (BackendEnvManager.getInstance().isTestEnv) {
            envType = PDConst.EnvironmentType.TYPE_TEST
        } else if (BackendEnvManager.getInstance().isBetaEnv) {
            envType = PDConst.EnvironmentType.TYPE_TEST
        } else if (BackendEnvManager.getInstance().isProduceEnv) {
            envType = PDConst.EnvironmentType.TYPE_PROD
        }
        // The passport SDK runs with debug on in every environment, and the agreement and privacy
        // pages load from bundled assets.
        val build = PassportBuilder()
            .clientId("YOUR_PASSPORT_CLIENT_ID")
            .wxAppId("YOUR_WECHAT_APP_ID")
            .envType(envType)
            .isDebug(true)
            .setUserAgreementTitle("《用户协议》")
            .setUserAgreementUrl("file:///android_asset/user_agreement.html")
            .setPrivacyPolicyTitle("《隐私政策》")
            .setPrivacyPolicyUrl("file:///android_asset/user_agreement2.html")
        BJPassport.init(this, build)
    }

    private fun initRockSDK() {
        val rockConfig = RockBuilder()
            .setNamespace("zhineng")
            .setAppVersion(AppUtils.getVerName(this))
            .setDeviceId(DeviceIdManager.getInstance().deviceId)
            .setParams(object : LinkedHashMap<String, String>() {
                init {
                    put(
                        "device",
                        Build.MODEL
                    )
                }
            })
            .setBetaEnv(!BackendEnvManager.getInstance().isProduceEnv)
            .setLoggingEnabled(false)
        if (AuthManager.getInstance().userId.isNotEmpty()) {
            rockConfig.setUserId(AuthManager.getInstance().userId)
        }
        RockClient.init(this, rockConfig)
    }

    private fun initQuickAdapterConfig() {
        // Load-more modules created after this use SimpleLoadMoreView as their default view.
        LoadMoreModuleConfig.defLoadMoreView = SimpleLoadMoreView()
    }

    private fun initRemoteLog() {
        // Can be null when external storage is unavailable, and the template then builds the path
        // "null/app_log".
        val logPath = getExternalFilesDir(null)?.getAbsolutePath()
        val gtLogConfig = GTLogConfig.Builder()
            .appId("YOUR_GTLOG_APP_ID")
            .appVersion(BuildConfig.VERSION_NAME)
            .deviceId(DeviceIdManager.getInstance().deviceId)
            .cachePath(filesDir.absolutePath)
            .path("$logPath/app_log")
            .keepDays(14)
            .maxSize(20)
            .testEnv(false)
            .debug(false)
        val userId = AuthManager.getInstance().userId
        if (userId.isNotEmpty()) {
            gtLogConfig.userId(userId)
        }
        // A failing log init is printed and swallowed, so startup continues with the remaining
        // steps.
        try {
            GTLog.init(this, gtLogConfig.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
