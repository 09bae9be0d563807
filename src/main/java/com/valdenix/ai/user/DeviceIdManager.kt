/*
 * Provides a device id that is resolved once and then cached both in memory and in private shared
 * preferences. The first read tries the stored value, then the platform id from system settings,
 * then a random UUID. Whichever value is found is written back, so later launches return the same
 * id.
 */
package com.valdenix.ai.user

import android.content.Context
import android.provider.Settings
import com.valdenix.ai.library.config.AppConfig
import java.util.UUID

class DeviceIdManager {
    private var did: String = ""

    val deviceId: String
        get() {
            checkDid()
            return did
        }

    private fun checkDid() {
        // Once did is non-empty, reads return the cached value without touching preferences.
        if (did.isEmpty()) {
            val application = AppConfig.getApplication()
            val sp = application.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            did = sp.getString(KEY, "") ?: ""
            if (did.isEmpty()) {
                did = Settings.System.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
                    ?: ""
                if (did.isEmpty()) {
                    did = UUID.randomUUID().toString()
                }
                sp.edit().putString(KEY, did).apply()
            }
        }
    }

    companion object {

        const val NAME = "sp_device_id"
        const val KEY = "key_device_id"

        @JvmName("instanceForKotlin") fun getInstance() = instance
        val instance: DeviceIdManager by lazy {
            DeviceIdManager()
        }
    }
}
