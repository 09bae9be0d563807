/*
 * Gson- and Java-serializable settings whose defaults "u" and "ce" equal the upload fallbacks.
 */
package com.valdenix.ai.helper

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Qsc(
    @SerializedName("en") var en: Int = 0,
    @SerializedName("uRa") var uRa: String = "u",
    @SerializedName("st") var st: String = "ce"
) : Serializable
