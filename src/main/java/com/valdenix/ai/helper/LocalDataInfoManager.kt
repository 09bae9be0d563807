/*
 * Keeps a record for each device in a LinkedHashMap keyed by device name, held in a
 * LocalDataInfoModel whose storage is named after the current user and backend host. Writers look
 * up a device's LocalData, change it in place, then assign the same map back to model.data. That
 * assignment runs the model setter, which calls save(), so an in-place change on its own is not
 * saved. Methods that default to DeviceHelper.currentDeviceName act on whichever device is current
 * when they are called. Callers reach the manager through the companion instance, which builds a
 * new manager whenever the user or host changes.
 */
package com.valdenix.ai.helper

import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.http.BackendEnvManager
import com.valdenix.ai.library.storage.BaseModelManager
import com.valdenix.ai.library.storage.PreferencesStorage
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.vo.DictionaryData
import com.garsavel.valdenix.bean.DownloadBean
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * The storage name joins the user id and the host name, so the same user on two hosts gets two
 * separate stores.
 */
class LocalDataInfoManager : BaseModelManager<LocalDataInfoModel>(
    LocalDataInfoModel::class.java,
    PreferencesStorage.getInstance("local_data_info_manager_" + AppConfig.userId + "_" + BackendEnvManager.getInstance().HOST.name)
) {

    var preDeviceName: String
        get() = model.preDeviceName
        set(value) {
            model.preDeviceName = value
        }

    /**
     * Returns the model's own map rather than a copy, so changing it alters the live state but
     * saves nothing until model.data is assigned again.
     */
    var allDeviceData: LinkedHashMap<String, LocalData>
        get() = model.data
        set(data) {
            model.data = data
        }

    fun getDeviceDataByName(deviceName: String): LocalData? {
        return allDeviceData[deviceName]
    }

    /**
     * 添加设备
     * @param bleName 要添加的蓝牙名称
     */
    fun addDevice(bleName: String) {
        // An existing entry is left untouched, so adding a device again keeps its nickname and
        // plan, and only a new entry causes a save.
        if (allDeviceData[bleName] == null) {
            allDeviceData[bleName] = LocalData()
            model.data = allDeviceData
        }
    }

    /**
     * 删除设备以及对应的数据
     * @param deviceName 要移除的设备
     */
    fun deleteDevice(deviceName: String) {
        // Removing a name that is not in the map still saves the unchanged map.
        allDeviceData.remove(deviceName)
        model.data = allDeviceData
    }

    /**
     * 设置当前设备的方案
     * @param syncData 要设置的方案
     */
    fun setPlan(syncData: SyncData) {
        // Acts on whichever device DeviceHelper reports as current; if that device was never added
        // through addDevice, the call does nothing.
        val data = allDeviceData[DeviceHelper.currentDeviceName]
        if (data != null) {
            data.syncData = syncData
            model.data = allDeviceData
        }
    }

    /**
     * 设置词典数据
     * @param dictionaryData 要设置的词典
     */
    fun setDictionary(dictionaryData: DictionaryData) {
        val data = allDeviceData[DeviceHelper.currentDeviceName]
        if (data != null) {
            data.dictionaryData = dictionaryData
            // 更新词典时重新生成计划标识
            data.planUuid = UUID.randomUUID().toString()
            model.data = allDeviceData
        }
    }

    /**
     * 设置设备的计划
     * @param currentDeviceName 当前设备
     * @param deviceDetails 要设置的计划
     */
    fun setDeviceDetails(currentDeviceName: String, deviceDetails: DownloadBean) {
        val data = allDeviceData[currentDeviceName]
        if (data != null) {
            data.deviceDetails = deviceDetails
            model.data = allDeviceData
        }
    }

    /**
     * 移除当前设备的计划
     * @param currentDeviceName 当前设备
     */
    fun removePlan(currentDeviceName: String) {
        val data = allDeviceData[currentDeviceName]
        if (data != null) {
            // Clears every plan field; planUuid becomes null rather than the empty string a new
            // LocalData starts with, so both values can occur.
            data.syncData = null
            data.dictionaryData = null
            data.deviceDetails = null
            data.planUuid = null
            model.data = allDeviceData
        }
    }


    /**
     * 移除当前设备的计划的单词和详情
     * @param currentDeviceName 当前设备
     */
    fun removeDeviceStudyDetails(currentDeviceName: String) {
        val data = allDeviceData[currentDeviceName]
        if (data != null) {
            // Only words and details are dropped while the rest of deviceDetails, such as bookinfo
            // and device, stays; nothing happens when deviceDetails is null.
            data.deviceDetails?.words = null
            data.deviceDetails?.details = null
            model.data = allDeviceData
        }
    }


    /**
     * 获取设备对应的昵称
     * @param deviceName 设备名
     */
    fun getDeviceNikeName(deviceName: String): String {
        val data = allDeviceData[deviceName]
        if (data != null) {
            return data.nikeName
        }
        // An unknown device gets the same default name string that a new LocalData is given.
        return AppConfig.application.getString(R.string.device_default_name)
    }

    /**
     * 设置设备对应的昵称
     * @param currentDeviceName 设备名
     */
    fun setDeviceNikeName(currentDeviceName: String, deviceNikeName: String) {
        val data = allDeviceData[currentDeviceName]
        if (data != null) {
            data.nikeName = deviceNikeName
        }
        // Saves even when the device is absent and nothing changed.
        model.data = allDeviceData
    }

    fun getPreDeviceDictionary(): DictionaryData? {
        // Returns null when the previously connected device has no entry in the map.
        val data = allDeviceData[preDeviceName] ?: return null
        return data.dictionaryData
    }

    fun getCurrentDeviceDictionary(): DictionaryData? {
        val data = allDeviceData[DeviceHelper.currentDeviceName] ?: return null
        return data.dictionaryData
    }


    /**
     * 获取设备对应的词典
     * @param deviceName 设备名
     */
    fun getDeviceDictionary(deviceName: String = DeviceHelper.currentDeviceName): DictionaryData? {
        val data: LocalData? = allDeviceData[deviceName]
        return data?.dictionaryData
    }

    /**
     * 获取设备对应的方案
     * @param deviceName 设备名
     */
    fun getSyncData(deviceName: String = DeviceHelper.currentDeviceName): SyncData? {
        val data: LocalData? = allDeviceData[deviceName]
        return data?.syncData
    }

    /**
     * 获取设备对应的DownloadBean中的details
     * @param deviceName 设备名
     */
    fun getDetailsInDevice(deviceName: String = DeviceHelper.currentDeviceName): DownloadBean.Details? {
        val data: LocalData? = allDeviceData[deviceName]
        // The result is null both for an unknown device and for a device without deviceDetails,
        // and callers cannot tell these apart.
        if (data != null) {
            return data.deviceDetails?.details
        }
        return null
    }

    /**
     * 获取设备对应的DownloadBean中的words，即完整计划中的所有单词
     * @param deviceName 设备名
     */
    fun getWordsInDevice(deviceName: String = DeviceHelper.currentDeviceName): List<DownloadBean.Word>? {
        val data: LocalData? = allDeviceData[deviceName]
        if (data != null) {
            return data.deviceDetails?.words
        }
        return null
    }

    /**
     * Counts the entries in the device's word list whose t equals 2; for example, t values 2, 0, 2
     * give 2. Returns 0 for an unknown device or a missing list.
     */
    fun getLearnedWordsCountForAbs(deviceName: String): Int {
        var learnedWords = 0
        val data: LocalData? = allDeviceData[deviceName]
        if (data != null) {
            val words = data.deviceDetails?.words
            if (words != null) {
                for (word in words) {
                    if (word.t == 2) {
                        learnedWords++
                    }
                }
            }
        }
        return learnedWords
    }

    /**
     * Picks the count from the device's plan. When syncData.qsc.uRa is "u", it adds up wo over
     * every unit in bookinfo, so units with wo 3 and 5 give 8. With any other uRa it takes
     * bookinfo.bo directly. No syncData or no bookinfo gives 0.
     */
    fun getLearnedWordsCountForQuick(deviceName: String): Int {
        var learnedWords = 0
        val data: LocalData? = allDeviceData[deviceName]
        if (data != null) {
            // The cast is needed because syncData is a mutable property, which Kotlin will not
            // smart-cast.
            if (data.syncData != null && (data.syncData as SyncData).qsc.uRa == "u") {
                val unitInfos: List<DownloadBean.UnitInfo>? = allDeviceData[deviceName]?.deviceDetails?.bookinfo?.unitInfo
                if (unitInfos != null) {
                    for (unitInfo in unitInfos) {
                        learnedWords += unitInfo.wo
                    }
                }
            } else if (data.syncData != null) {
                val bookinfo: DownloadBean.BookInfo? = allDeviceData[deviceName]?.deviceDetails?.bookinfo
                if (bookinfo != null) {
                    learnedWords = bookinfo.bo
                }
            }
        }
        return learnedWords
    }

    fun isCurrentAbs(): Boolean {
        val data: LocalData? = allDeviceData[DeviceHelper.currentDeviceName]
        if (data != null) {
            // Returns from inside let, so the result is true only when abs is present and en
            // equals 1; without syncData the method falls through to false.
            data.syncData?.let { syncData ->
                return syncData.abs?.en == 1
            }
        }
        return false
    }

    /**
     * 移除设备的计划详情
     * @param deviceName 设备名
     */
    fun removeDetailsInDevice(deviceName: String) {
        val data = allDeviceData[deviceName]
        if (data != null) {
            // Clears the whole DownloadBean, unlike removeDeviceStudyDetails, which keeps
            // everything except words and details.
            data.deviceDetails = null
        }
        model.data = allDeviceData
    }

    /**
     * 当前连接的设备版本
     */
    fun getCurrentDeviceVersion(): String {
        val deviceDetails: DownloadBean? = allDeviceData[DeviceHelper.currentDeviceName]?.deviceDetails
        if (deviceDetails != null && deviceDetails.device != null) {
            try {
                // The device field holds a JSON string; a missing versionID key or a parse failure
                // gives the empty string.
                val jsonObject = JSONObject(deviceDetails.device)
                if (jsonObject.has("versionID")) {
                    return jsonObject.getString("versionID")
                }
            } catch (e: JSONException) {
                Blog.e(TAG, "getCurrentDeviceVersion parse " + deviceDetails.device + " failed")
            }
        }
        return ""
    }

    /**
     * 获取设备电量
     */
    fun getElectricity(deviceName: String = DeviceHelper.currentDeviceName): Int {
        val deviceDetails: DownloadBean? = allDeviceData[deviceName]?.deviceDetails
        if (deviceDetails != null && deviceDetails.device != null) {
            try {
                val jsonObject = JSONObject(deviceDetails.device)
                if (jsonObject.has("electricity")) {
                    // getInt throws when the value is not numeric, and the catch turns that into
                    // -1, the same result as an unknown device or a missing field.
                    return jsonObject.getInt("electricity")
                }
            } catch (e: JSONException) {
                Blog.e(TAG, "getElectricity parse " + deviceDetails.device + " failed")
            }
        }
        return -1
    }

    companion object {
        private const val TAG = "AuthManager"

        @JvmName("instanceForKotlin") fun getInstance() = instance
        /**
         * Key of the account the current manager was built for; it is null before the first
         * access, so the first call always builds one.
         */
        private var storageUser: String? = null
        private lateinit var current: LocalDataInfoManager

        /**
         * Made again when the user or host has changed since, so each account reads and writes
         * its own storage.
         */
        @JvmStatic
        val instance: LocalDataInfoManager
            /**
             * Synchronized so that concurrent callers check and replace current together and get
             * the same manager. For example, switching from user 7 to user 9 on one host changes
             * the key, and the next access builds a new manager.
             */
            @Synchronized get() {
                val user = AppConfig.userId + "_" + BackendEnvManager.getInstance().HOST.name
                if (user != storageUser) {
                    current = LocalDataInfoManager()
                    storageUser = user
                }
                return current
            }
    }
}
