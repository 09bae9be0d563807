/*
 * Reports a new version only when the "version_control_android" toggle is allowed and carries
 * params.
 */
package com.valdenix.ai.upgrade

import com.ixtavan.rock.RockClient

object RockUtil {
    fun hasNewVersion(): Boolean {
        val toggle =
            RockClient.getDefault().getToggle("version_control_android")
        return toggle.isAllow && toggle.params != null
    }
}
