/*
 * One setup step: AppConfig is initialised first, then a GtHeaderInterceptor built from the
 * version name is added.
 */
package com.valdenix.ai.common

import android.app.Application
import com.valdenix.ai.http.GtHeaderInterceptor
import com.valdenix.ai.library.config.AppConfig

object Config {

    /**
     * Initialises AppConfig and registers the header interceptor that every Gt and OCR client adds.
     */
    fun init(application: Application, versionInfo: AppConfig.VersionInfo) {
        AppConfig.init(application, versionInfo)
        AppConfig.addGtInterceptor(GtHeaderInterceptor(versionInfo.name))
    }
}
