/*
 * Holds one row of the bound-device list as mapped to and from JSON. It is a plain class, not a
 * data class, so it has a hand-written toString.
 */
package com.valdenix.ai.vo

import com.google.gson.annotations.SerializedName

/**
 * The electricity property is bound to the JSON key deviceElectricity, so renaming only one side
 * breaks the mapping. Every parameter has a default, so Kotlin generates a no-argument
 * constructor, and keys missing from the JSON keep these defaults.
 */
class BindDeviceItemData(
    @SerializedName("isConnecting")
    val isConnecting: Boolean = false,

    @SerializedName("deviceName")
    val deviceName: String = "",

    @SerializedName("deviceNikeName")
    val deviceNikeName: String = "",

    @SerializedName("deviceElectricity")
    val electricity: Int = 0,

    @SerializedName("isShowTitle")
    val isShowTitle: Boolean = false,
) {
    override fun toString(): String {
        // Prints Kotlin property names, so it shows electricity rather than the deviceElectricity
        // JSON key.
        return "BindDeviceItemData(isConnecting=$isConnecting, deviceName='$deviceName', deviceNikeName='$deviceNikeName', electricity=$electricity, isShowTitle=$isShowTitle)"
    }
}
