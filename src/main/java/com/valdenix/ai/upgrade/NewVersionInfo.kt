/*
 * Builds upgrade info from a string map. Any missing key becomes an empty string, so no field is
 * ever null. It is Serializable, so instances can be put into Intents or Bundles.
 */
package com.valdenix.ai.upgrade

import java.io.Serializable

/**
 * desc:更新信息类
 */
class NewVersionInfo(versionMap: Map<String, String>) : Serializable {
    val versionName: String
    val releaseNote: String
    val apkUrl: String
    val apkMd5: String

    init {
        versionName = versionMap["appVersion"] ?: ""
        releaseNote = versionMap["upGradeNotes"] ?: ""
        apkUrl = versionMap["apk_url"] ?: ""
        apkMd5 = versionMap["apk_md5"] ?: ""
    }

    override fun toString(): String {
        return "NewVersionInfo(versionName='$versionName', releaseNote='$releaseNote', apkUrl='$apkUrl', apkMd5='$apkMd5'"
    }
}
