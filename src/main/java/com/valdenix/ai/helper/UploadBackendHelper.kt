/*
 * Sends device binding, study-plan progress and unbinding to the backend through GtApiRepository.
 * Each call is subscribed once after ioToMain, and its outcome is only logged; nothing is returned
 * to the caller. Study sync reads the current device's locally stored data, turns its settings
 * into a stat string and its words into a LearnWord list, then posts one SyncPlanRequest.
 */
package com.valdenix.ai.helper

import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.vo.BoundDeviceRequest
import com.valdenix.ai.vo.LearnWord
import com.valdenix.ai.vo.SyncPlanRequest
import com.valdenix.ai.vo.UnboundDeviceRequest

object UploadBackendHelper {
    private const val TAG = "UploadBackendHelper"

    fun saveDeviceInfo(request: BoundDeviceRequest) {
        GtApiRepository.getInstance().boundDevice(request)
            .ioToMain()
            .subscribe({
                Blog.e(TAG, "boundDevice to backend success")
            }, {
                Blog.e(TAG, "boundDevice to backend failed ${it.message}")
            })
    }

    /**
     * 同步数据到服务端
     */
    fun uploadBackendStudyData() {
        //本地数据
        val info = LocalDataInfoManager.getInstance().getDeviceDataByName(DeviceHelper.currentDeviceName)
        var planId = info?.planUuid ?: ""
        // A missing device record and an empty plan UUID both give an empty id, so nothing is
        // sent.
        if (planId.isEmpty()) {
            return
        }
        var bookName = info?.dictionaryData?.showName ?: ""
        var isAbs = info?.syncData?.abs?.en == 1
        var bookId = info?.dictionaryData?.bookId?.toString() ?: "0"
        var stat = ""
        // Example: with abs enabled and wn 5 the stat is "absh_5"; otherwise qsc uRa "u" and st
        // "ce" give "u_ce".
        if (isAbs) {
            stat = String.format("absh_%s", info?.syncData?.abs?.wn ?: "0")
        } else {
            stat = String.format("%s_%s", info?.syncData?.qsc?.uRa ?: "u", info?.syncData?.qsc?.st ?: "ce")
        }

        var planDay = info?.deviceDetails?.details?.cur ?: 0
        var logInfoList = mutableListOf<LearnWord>()
        info?.deviceDetails?.words?.forEach {
            // Words are added only in abs mode and only when t == 2, so qsc mode always uploads an
            // empty list.
            if (isAbs && it.t == 2) {
                logInfoList.add(LearnWord(0, it.k))
            }
        }
        val request = SyncPlanRequest(DeviceHelper.currentDeviceName, planId, bookId, bookName, stat, planDay, logInfoList)
        GtApiRepository.getInstance().syncPlan(request)
            .ioToMain()
            .subscribe({
                Blog.i("tag_ble", "学习详情同步到服务端成功")
            }, {
                Blog.i("tag_ble", "学习详情同步到服务端失败 ${it.message}")
            })
    }

    /**
     * 从服务端解绑设备
     */
    fun unbindDevice(deviceName: String) {
        // Unbinding sends only the device name; a failure is logged and not retried.
        GtApiRepository.getInstance().unbound(UnboundDeviceRequest(deviceName))
            .ioToMain()
            .subscribe({
                Blog.i("tag_ble", "unbound to backend success")
            }, {
                Blog.i("tag_ble", "unbound to backend failed ${it.message}")
            })
    }
}
