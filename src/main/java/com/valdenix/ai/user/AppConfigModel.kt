/*
 * Settings flags plus the di string. Every setter stores the value and calls save, so each single
 * assignment is persisted. Defaults are true for the flags and "test" for di.
 */
package com.valdenix.ai.user

import com.valdenix.ai.library.storage.BaseModel

/**
 * desc:应用配置信息
 */
@Suppress("PropertyName", "NonAsciiCharacters")
class AppConfigModel : BaseModel() {
    var firstInstall: Boolean = true
        set(value) {
            field = value
            save()
        }

    var isShowScanDialog: Boolean = true
        set(value) {
            field = value
            save()
        }

    var isShowGuide: Boolean = true
        set(value) {
            field = value
            save()
        }

    var di: String = "test"
        set(value) {
            field = value
            save()
        }
}
