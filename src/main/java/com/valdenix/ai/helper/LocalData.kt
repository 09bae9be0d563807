/*
 * Holds one device's record, which is stored in LocalDataInfoManager's map and serialized under
 * the SerializedName keys.
 */
package com.valdenix.ai.helper

import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.vo.DictionaryData
import com.google.gson.annotations.SerializedName
import com.garsavel.valdenix.bean.DownloadBean

/**
 * A new record starts with the default device name and an empty planUuid, and its plan fields stay
 * null until set.
 */
data class LocalData(
    @SerializedName("nikeName") var nikeName: String = AppConfig.application.getString(R.string.device_default_name),
    @SerializedName("syncData") var syncData: SyncData? = null,
    @SerializedName("dictionaryData") var dictionaryData: DictionaryData? = null,
    @SerializedName("deviceDetails") var deviceDetails: DownloadBean? = null,
    @SerializedName("planUuid") var planUuid: String? = ""
)
