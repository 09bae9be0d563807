/*
 * Persists the chosen backend environment through a model and reports which one is active; each
 * service singleton reads HOST only once, when it is first created.
 */
package com.valdenix.ai.library.http

import android.text.TextUtils
import com.valdenix.ai.library.storage.BaseModelManager

class BackendEnvManager :
    BaseModelManager<BackendModel>(BackendModel::class.java) {

    companion object {
        @JvmName("instanceForKotlin") fun getInstance() = instance
        @JvmStatic
        val instance: BackendEnvManager by lazy { BackendEnvManager() }
    }

    /**
     * Returns URL_HOST_PROD when nothing is stored; setting it writes to the model, whose setter
     * saves at once.
     */
    var HOST: ENV_HOST
        get() = model.HOST ?: ENV_HOST.URL_HOST_PROD
        set(value) {
            model.HOST = value
        }

    /**
     * Compares gtApiUrl rather than the enum entry, so with HOST never set this returns true
     * through the URL_HOST_PROD fallback.
     */
    val isProduceEnv: Boolean get() {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_PROD.gtApiUrl)
    }

    val isBetaEnv: Boolean get() {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_BETA.gtApiUrl)
    }

    val isTestEnv: Boolean get() {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_TEST.gtApiUrl)
    }

    val isDevEnv: Boolean get() {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_DEV.gtApiUrl)
    }

    fun isMockEnv(): Boolean {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.MOCK.gtApiUrl)
    }
}
