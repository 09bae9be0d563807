/*
 * Screen size in pixels and density. Each getter reads the metrics anew on every access; nothing
 * is cached.
 */
package com.valdenix.ai.library.utils

import com.valdenix.ai.library.config.AppConfig

/**
 * Read from the application's display metrics.
 */
object ScreenUtil {

    /**
     * In pixels, as reported for the current orientation.
     */
    val screenWidth: Int
        get() = AppConfig.application.resources.displayMetrics.widthPixels

    val screenHeight: Int
        get() = AppConfig.application.resources.displayMetrics.heightPixels

    val density: Float
        get() = AppConfig.application.resources.displayMetrics.density
}
