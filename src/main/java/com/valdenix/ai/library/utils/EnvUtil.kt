/*
 * Each check compares the gtApiUrl of the current BackendEnv host with that of one ENV_HOST entry
 * through TextUtils.equals, which also counts two nulls as equal, so environments are told apart
 * by URL alone, and the first call triggers the lazy preferences load.
 */
package com.valdenix.ai.library.utils

import android.text.TextUtils
import com.valdenix.ai.library.http.BackendEnv
import com.valdenix.ai.library.http.ENV_HOST

object EnvUtil {
    fun isProduceEnv(): Boolean {
        return TextUtils.equals(
            BackendEnv.instance.HOST.gtApiUrl,
            ENV_HOST.URL_HOST_PROD.gtApiUrl
        )
    }

    fun isBetaEnv(): Boolean {
        return TextUtils.equals(BackendEnv.instance.HOST.gtApiUrl, ENV_HOST.URL_HOST_BETA.gtApiUrl)
    }

    fun isTestEnv(): Boolean {
        return TextUtils.equals(BackendEnv.instance.HOST.gtApiUrl, ENV_HOST.URL_HOST_TEST.gtApiUrl)
    }

    fun isDevEnv(): Boolean {
        return TextUtils.equals(BackendEnv.instance.HOST.gtApiUrl, ENV_HOST.URL_HOST_DEV.gtApiUrl)
    }

    fun isMockEnv(): Boolean {
        return TextUtils.equals(BackendEnv.instance.HOST.gtApiUrl, ENV_HOST.MOCK.gtApiUrl)
    }
}
