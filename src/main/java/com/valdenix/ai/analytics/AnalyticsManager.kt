/*
 * Builds analytics events for dictionary details, plan settings, device sync, connect and
 * disconnect, and sets user variables, all through the GrowingIO SDK. Each public send method
 * fills a key-to-value map using EventIds keys and passes it to sendEvent with an EventTag name;
 * sendEvent turns the map into a JSONObject and tracks it. The singleton keeps two mutable fields,
 * syncType and connectType, which callers set before sendSyncEvent or sendConnectEvent reads them.
 * setPeopleVariable skips sendEvent and writes user-level variables instead of an event.
 */
package com.valdenix.ai.analytics

import com.valdenix.ai.R
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.helper.SyncData
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.util.GradeConvertUtil
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.UserInfoResponse
import com.growingio.android.sdk.collection.GrowingIO
import org.json.JSONException
import org.json.JSONObject

/**
 * 埋点管理
 */
object AnalyticsManager {

    /**
     * Read only by sendSyncEvent and never reset here, so the value a caller last assigned applies
     * to every later sync event; it starts as AUTO.
     */
    var syncType: EventIds.SyncTypeItem = EventIds.SyncTypeItem.AUTO


    /**
     * Read only by sendConnectEvent and kept until reassigned; sendScanConnectEvent ignores it and
     * always reports SCAN.
     */
    var connectType: EventIds.ConnectTypeItem = EventIds.ConnectTypeItem.AUTO

    /**
     * A null map still sends the event, with an empty JSON object as its properties.
     */
    private fun sendEvent(eventTag: String, parameters: Map<String, Any?>?) {
        val jsonObject = JSONObject()
        if (null != parameters) {
            for ((key, value) in parameters) {
                // Android's JSONObject.put removes the key when the value is null, so a null
                // value, such as a missing showName, drops out of the event instead of being sent
                // as null.
                jsonObject.put(key,value)
            }
        }
        GrowingIO.getInstance().track(eventTag, jsonObject)
    }

    /**
     * 发送详情埋点
     */
    fun sendDetailsEvent(dictionaryData: DictionaryData) {
        val map = mutableMapOf<String, Any?>()
        map[EventIds.GTZN_BOOK_NAME] = dictionaryData.showName
        map[EventIds.GTZN_BOOK_GRADE] = dictionaryData.gradeName
        map[EventIds.GTZN_BOOK_PUBLISHER] = dictionaryData.publishName
        sendEvent(EventTag.GTZN_DEVICE_DETAIL, map)
    }

    /**
     * 发送计划设置埋点
     */
    fun sendPlanEvent(dictionaryData: DictionaryData, syncData: SyncData) {
        val map = mutableMapOf<String, Any?>()
        map[EventIds.GTZN_BOOK_NAME] = dictionaryData.showName
        map[EventIds.GTZN_BOOK_GRADE] = dictionaryData.gradeName
        map[EventIds.GTZN_BOOK_PUBLISHER] = dictionaryData.publishName
        // Only en equal to 1 selects the ABS mode; any other value reports QSC with its two
        // settings, so the two branches never send each other's keys.
        if (syncData.abs.en == 1) {
            map[EventIds.GTZN_PLAN_MEMORY_MODE] = EventIds.MemoryModeTypeItem.ABS.type
            map[EventIds.GTZN_PLAN_ABHS_COUNT] = syncData.abs.wn
        } else {
            map[EventIds.GTZN_PLAN_MEMORY_MODE] = EventIds.MemoryModeTypeItem.QSC.type
            map[EventIds.GTZN_PLAN_QUICK_MODE] = syncData.qsc.uRa
            map[EventIds.GTZN_PLAN_QUICK_TRANSFORM] = syncData.qsc.st
        }
        sendEvent(EventTag.GTZN_DEVICE_PLAN, map)
    }

    /**
     * 发送同步埋点
     */
    fun sendSyncEvent(deviceName: String) {
        val map = mutableMapOf<String, Any?>()
        map[EventIds.GTZN_SYNC_TYPE] = syncType.type
        map[EventIds.GTZN_SYNC_ELECTRIC] = LocalDataInfoManager.getInstance().getElectricity()
        val deviceDictionary = LocalDataInfoManager.getInstance().getDeviceDictionary(deviceName)
        // When either lookup returns null its keys are left out, but the event is still sent with
        // at least the sync type and electricity.
        if (null != deviceDictionary) {
            map[EventIds.GTZN_BOOK_NAME] = deviceDictionary.showName
            map[EventIds.GTZN_BOOK_GRADE] = deviceDictionary.gradeName
            map[EventIds.GTZN_BOOK_PUBLISHER] = deviceDictionary.publishName
        }

        val syncData = LocalDataInfoManager.getInstance().getSyncData(deviceName)
        if (null != syncData) {
            // Same mode rule as sendPlanEvent, applied to the sync data stored for this device.
            if (syncData.abs.en == 1) {
                map[EventIds.GTZN_PLAN_MEMORY_MODE] = EventIds.MemoryModeTypeItem.ABS.type
                map[EventIds.GTZN_PLAN_ABHS_COUNT] = syncData.abs.wn
            } else {
                map[EventIds.GTZN_PLAN_MEMORY_MODE] = EventIds.MemoryModeTypeItem.QSC.type
                map[EventIds.GTZN_PLAN_QUICK_MODE] = syncData.qsc.uRa
                map[EventIds.GTZN_PLAN_QUICK_TRANSFORM] = syncData.qsc.st
            }
        }
        sendEvent(EventTag.GTZN_DEVICE_SYNC, map)
    }

    /**
     * 发送连接扫描绑定埋点
     */
    fun sendScanConnectEvent() {
        val map = mutableMapOf<String, Any?>()
        map[EventIds.GTZN_CONNECT_TYPE] = EventIds.ConnectTypeItem.SCAN.type
        // The time is taken when this method runs, in whole seconds.
        map[EventIds.GTZN_CONNECT_TIME] = getCurrentTimeSecond()
        sendEvent(EventTag.GTZN_DEVICE_CONNECT, map)
    }

    /**
     * 发送连接绑定埋点
     */
    fun sendConnectEvent() {
        val map = mutableMapOf<String, Any?>()
        map[EventIds.GTZN_CONNECT_TYPE] = connectType.type
        map[EventIds.GTZN_CONNECT_TIME] = getCurrentTimeSecond()
        sendEvent(EventTag.GTZN_DEVICE_CONNECT, map)
    }

    /**
     * 发送断开绑定埋点
     */
    fun sendDisconnectEvent() {
        val map = mutableMapOf<String, Any?>()
        map[EventIds.GTZN_DISCONNECT_TIME] = getCurrentTimeSecond()
        sendEvent(EventTag.GTZN_DEVICE_DISCONNECT, map)
    }

    /**
     * 设置种子用户变量
     */
    @Throws(JSONException::class)
    fun setPeopleVariable(userInfo: UserInfoResponse) {
        // Only codes 1 and 2 map to localized strings; any other code gives an empty string, which
        // the check below treats as unknown and leaves out.
        val sex = when (userInfo.sex) {
            1 -> {
                AppConfig.application.getString(R.string.boy)
            }
            2 -> {
                AppConfig.application.getString(R.string.girl)
            }
            else -> {
                ""
            }
        }
        val area = userInfo.areaName
        val grade = userInfo.grade
        val bir = userInfo.birth
        val growingIO = GrowingIO.getInstance()
        val jsonObject = JSONObject()
        if (sex.isNotEmpty()) {
            jsonObject.put(EventIds.GTZN_USER_SEX, sex)
        }
        if (area.isNotEmpty()) {
            jsonObject.put(EventIds.GTZN_USER_AREA, area)
        }
        // A grade of 0 counts as unset; any other value is converted by GradeConvertUtil before
        // being stored.
        if (grade != 0) {
            jsonObject.put(EventIds.GTZN_USER_GRADE, GradeConvertUtil.convertGradeStr(grade))
        }
        if (bir.isNotEmpty()) {
            jsonObject.put(EventIds.GTZN_USER_BIR, bir)
        }
        // When every field is empty or unset, the GrowingIO call is skipped rather than made with
        // an empty object.
        if (jsonObject.length() != 0) {
            growingIO.setPeopleVariable(jsonObject)
        }
    }

    /**
     * 获取当前时间戳 单位：秒
     */
    private fun getCurrentTimeSecond(): Long {
        // Integer division truncates, e.g. 12_345_999 ms gives 12_345 s.
        return System.currentTimeMillis() / 1000
    }

}
