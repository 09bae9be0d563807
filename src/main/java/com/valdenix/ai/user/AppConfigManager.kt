/*
 * Exposes per-account app settings backed by an AppConfigModel. The model is stored under a
 * preferences name that joins the current user id and the backend host name. Each property reads
 * or writes straight through to the model, whose setters persist every change. The instance getter
 * rebuilds the manager when that user and host key changes, so one account never reads another's
 * settings.
 */
package com.valdenix.ai.user

import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.http.BackendEnvManager
import com.valdenix.ai.library.storage.BaseModelManager
import com.valdenix.ai.library.storage.PreferencesStorage
import com.valdenix.ai.library.utils.Blog

/**
 * desc:应用配置信息
 */
class AppConfigManager :
    BaseModelManager<AppConfigModel>(AppConfigModel::class.java, PreferencesStorage.getInstance("app_config_manager_${AppConfig.userId}_${BackendEnvManager.getInstance().HOST.name}")) {

    var firstInstall: Boolean
        get() = model.firstInstall
        set(value) {
            model.firstInstall = value
        }

    var isShowScanDialog: Boolean
        get() = model.isShowScanDialog
        set(value) {
            model.isShowScanDialog = value
        }

    var isShowGuide: Boolean
        get() = model.isShowGuide
        set(value) {
            model.isShowGuide = value
        }

    var di: String
        get() = model.di
        set(value) {
            model.di = value
        }

    /**
     * Resets the in-memory model through clean and then removes its stored entry from this
     * manager's storage only.
     */
    fun clear() {
        Blog.i(TAG, "clear")
        model.clean()
        storage.clear(AppConfigModel::class.java)
    }

    companion object {

        private const val TAG = "AppConfigManager"

        @JvmName("instanceForKotlin") fun getInstance() = instance
        /**
         * Starts as null, so the first call to instance always differs from the key and sets
         * current before it is read.
         */
        private var storageUser: String? = null
        private lateinit var current: AppConfigManager

        /** Made again when the user or host has changed since, so each account keeps its own settings. */
        @JvmStatic
        val instance: AppConfigManager
            @Synchronized get() {
                // Built the same way as the storage name, so user 42 on host PROD gives "42_PROD".
                // A mismatch means current points at another account's storage.
                val user = "${AppConfig.userId}_${BackendEnvManager.getInstance().HOST.name}"
                if (user != storageUser) {
                    current = AppConfigManager()
                    storageUser = user
                }
                return current
            }
    }
}
