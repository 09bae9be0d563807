package com.valdenix.ai.library.http

import android.text.TextUtils
import com.valdenix.ai.library.storage.BaseModelManager

class BackendEnvManager :
    BaseModelManager<BackendModel>(BackendModel::class.java) {

    companion object {
        @JvmStatic
        val instance: BackendEnvManager by lazy { BackendEnvManager() }
    }

    var HOST: ENV_HOST
        get() = ENV_HOST.URL_HOST_PROD
        set(value) {
            model.HOST = value
        }

    fun isProduceEnv(): Boolean {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_PROD.gtApiUrl)
    }

    fun isBetaEnv(): Boolean {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_BETA.gtApiUrl)
    }

    fun isTestEnv(): Boolean {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_TEST.gtApiUrl)
    }

    fun isDevEnv(): Boolean {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.URL_HOST_DEV.gtApiUrl)
    }

    fun isMockEnv(): Boolean {
        return TextUtils.equals(HOST.gtApiUrl, ENV_HOST.MOCK.gtApiUrl)
    }
}
