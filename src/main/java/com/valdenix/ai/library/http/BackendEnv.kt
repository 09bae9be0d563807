/*
 * Keeps the selected backend host, defaulting to dev in debug builds and prod otherwise; each
 * assignment calls save(), and the shared instance is loaded lazily from PreferencesStorage.
 */
package com.valdenix.ai.library.http

import com.valdenix.ai.library.BuildConfig
import com.valdenix.ai.library.storage.BaseModel
import com.valdenix.ai.library.storage.PreferencesStorage

class BackendEnv : BaseModel() {

    var HOST: ENV_HOST = if (BuildConfig.DEBUG) ENV_HOST.URL_HOST_DEV else ENV_HOST.URL_HOST_PROD
        set(value) {
            field = value
            save()
        }

    companion object {
        @JvmStatic
        val instance: BackendEnv by lazy {
            PreferencesStorage.INSTANCE.load(BackendEnv::class.java)
        }
    }
}
