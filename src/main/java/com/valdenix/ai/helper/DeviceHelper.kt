/*
 * Bridges a Bluetooth device SDK, reached through BluetoothHelper, to the app. Outgoing methods
 * turn requests into Gson JSON and call the SDK. Incoming callbacks update LocalDataInfoManager,
 * trigger backend uploads and analytics, and post result events on EventBus. Connection state
 * lives in isBleConnected, isDeviceLogin and currentDeviceName: the callbacks set and clear these
 * fields, and currentDeviceName is the key for every per-device plan, dictionary and download
 * call. A successful login or bind starts a download, and its result is stored and then uploaded;
 * setting a plan relies on the caller filling dictionaryData and syncData before calling
 * setPlanToDevice.
 */
package com.valdenix.ai.helper

import android.util.Log

import com.valdenix.ai.analytics.AnalyticsManager
import com.valdenix.ai.analytics.EventIds
import com.valdenix.ai.common.WordsHeaderManager
import com.valdenix.ai.library.common.DeviceBindStateEvent
import com.valdenix.ai.library.common.DeviceConnectStateEvent
import com.valdenix.ai.library.common.DeviceDeletePlanEvent
import com.valdenix.ai.library.common.DeviceLoginStateEvent
import com.valdenix.ai.library.common.DeviceSetPlanEvent
import com.valdenix.ai.library.common.DeviceSyncDataProgressEvent
import com.valdenix.ai.library.common.DeviceUnbindEvent
import com.valdenix.ai.library.common.DeviceUploadDataProgress
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.user.AppConfigManager
import com.valdenix.ai.vo.BoundDeviceRequest
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.WordHeader
import com.valdenix.ai.vo.WordListForSetPlanRequest
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.garsavel.valdenix.BLEInterface
import com.garsavel.valdenix.DownListener
import com.garsavel.valdenix.bean.DownloadBean
import com.garsavel.valdenix.help.BluetoothHelper

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus

object DeviceHelper {

    private const val TAG = "DeviceHelper"
    /**
     * Set only by setConnectState; true as soon as the link is up, before any login.
     */
    var isBleConnected = false

    /**
     * Becomes true only after a successful login or bind callback, and is cleared on disconnect or
     * a failed login.
     */
    var isDeviceLogin = false

    /**
     * Pending dictionary for a plan being set; the setPlan callback reads it and then always
     * resets it to null, whether the device accepted the plan or not.
     */
    var dictionaryData: DictionaryData? = null

    /**
     * Pending plan, consumed and cleared by the setPlan callback. setPlanToDevice does not assign
     * this field, so callers must set it themselves.
     */
    var syncData: SyncData? = null
    /**
     * Empty string means no device is logged in; it is the key used for LocalDataInfoManager
     * plans, study details and downloads.
     */
    var currentDeviceName = ""

    /**
     * Passed as wn whenever the device asks for word headers through onUploadWordsHeader(bookId).
     */
    var planAbsWn = 5

    /**
     * Runs on first access to DeviceHelper, so any call into this object registers the SDK
     * listeners before it does anything else.
     */
    init {
        Log.i("tag_ble_sdk", "DeviceHelper init")
        initBleInterface()
        BluetoothHelper.TAG = "tag_ble_sdk"
    }

    private fun initBleInterface() {
        BluetoothHelper.getInstance(AppConfig.application)
            .setBleInterface(object : BLEInterface {

                // A disconnect clears the login state and the device name as well. A connect sets
                // only isBleConnected, because the login state waits for the login callback.
                override fun setConnectState(state: Boolean, deviceName: String?) {
                    // Callbacks are posted to AppConfig.handler, so state changes and events run
                    // on that handler in the order they were posted.
                    AppConfig.handler.post {
                        Blog.i(
                            "tag_ble",
                            "sdk回调蓝牙连接状态=$state deviceName=$deviceName"
                        )
                        when {
                            !state -> {
                                isDeviceLogin = false
                                isBleConnected = false
                                currentDeviceName = ""
                                AnalyticsManager.sendDisconnectEvent()
                            }
                            else -> isBleConnected = true
                        }
                        EventBus.getDefault().post(DeviceConnectStateEvent(state, deviceName))
                    }

                }

                override fun login(login: Boolean) {
                    AppConfig.handler.post {
                        Blog.i("tag_ble", "sdk回调设备登录:$login")
                        when {
                            // The device is recorded and made the reconnect target before the
                            // login event is posted; the download then starts, and its result
                            // arrives in onDownResult.
                            login -> {
                                LocalDataInfoManager.getInstance()
                                    .addDevice(BluetoothHelper.bleName)
                                isDeviceLogin = true
                                currentDeviceName = BluetoothHelper.bleName
                                LocalDataInfoManager.getInstance()
                                    .preDeviceName = currentDeviceName
                                Blog.i(
                                    "tag_ble",
                                    "本地存储 preDeviceName=${BluetoothHelper.bleName}"
                                )
                                EventBus.getDefault().post(DeviceLoginStateEvent(true))
                                downloadCurrentDevice()
                                AnalyticsManager.sendConnectEvent()
                            }
                            else -> {
                                isDeviceLogin = false
                                currentDeviceName = ""
                                EventBus.getDefault().post(DeviceLoginStateEvent(false))
                            }
                        }
                    }

                }

                override fun setPlan(set: Boolean) {
                    AppConfig.handler.post {
                        Blog.i("tag_ble", "sdk回调设置计划:$set")
                        // Example: if the stored dictionary has bookId "12" and the new one has
                        // "15", or nothing is stored, the study details for currentDeviceName are
                        // removed. With "12" and "12" they are kept, and only the dictionary is
                        // overwritten.
                        if (set) {
                            val dictionaryData =
                                DeviceHelper.dictionaryData
                            if (dictionaryData != null) {
                                val old =
                                    LocalDataInfoManager.getInstance().getDeviceDictionary()
                                val oldBookId = old?.bookId
                                val newBookID = dictionaryData.bookId
                                if (oldBookId == null || newBookID != oldBookId) {
                                    LocalDataInfoManager.getInstance()
                                        .removeDeviceStudyDetails(currentDeviceName)
                                }
                                LocalDataInfoManager.getInstance()
                                    .setDictionary(dictionaryData)
                            }
                            // The backend upload runs only when a pending plan exists; it happens
                            // after the plan has been stored locally.
                            syncData?.let {
                                LocalDataInfoManager.getInstance()
                                    .setPlan(it)
                                UploadBackendHelper.uploadBackendStudyData()
                            }
                        }
                        // The pending data is cleared in every case, so a rejected plan has to be
                        // filled in again before a retry.
                        DeviceHelper.dictionaryData = null
                        syncData = null
                        EventBus.getDefault().post(DeviceSetPlanEvent(set))
                    }

                }

                override fun deletePlan(delete: Boolean) {
                    AppConfig.handler.post {
                        Blog.i("tag_ble", "sdk回调删除计划:$delete")
                        // the local plan goes only when the device has deleted it too
                        if (delete) LocalDataInfoManager.getInstance()
                            .removePlan(currentDeviceName)
                        EventBus.getDefault().post(DeviceDeletePlanEvent(delete))
                    }

                }

                override fun unBind(unbound: Boolean) {
                    AppConfig.handler.post {
                        Blog.i("tag_ble", "sdk回调解绑回调:$unbound")
                        // Once the device has unbound: clearing preDeviceName stops connectPreDevice
                        // from reconnecting to it; currentDeviceName is left as is.
                        if (unbound) {
                            LocalDataInfoManager.getInstance().preDeviceName = ""
                            LocalDataInfoManager.getInstance()
                                .deleteDevice(currentDeviceName)
                            UploadBackendHelper.unbindDevice(currentDeviceName)
                        }
                        EventBus.getDefault().post(DeviceUnbindEvent(unbound))
                    }

                }

                override fun resetPlan(reset: Boolean) {}
                override fun onBindState(isBind: Boolean) {
                    AppConfig.handler.post {
                        Blog.i("tag_ble", "sdk回调绑定结果回调$isBind")
                        // Bind success follows the same local bookkeeping as login, plus plan
                        // removal in handleBindDevice, and then starts a download.
                        if (isBind) {
                            handleBindDevice()
                            downloadCurrentDevice()
                        }
                        EventBus.getDefault().post(DeviceBindStateEvent(isBind))
                    }

                }

                // Unlike the other callbacks, this one is not posted to AppConfig.handler; it
                // starts the header fetch directly on the caller's thread.
                override fun onUploadWordsHeader(bookId: String) {
                    Blog.i("tag_ble", "sdk回调需要上传词头:$bookId")
                    DeviceHelper.uploadWordsHeader(bookId, planAbsWn)
                }

                override fun onUploadWordsHeader(progress: Int) {
                    Blog.i("tag_ble", "sdk回调上传词头进度:$progress")
                    EventBus.getDefault().post(DeviceUploadDataProgress(progress))
                }

            })
        BluetoothHelper.getInstance(AppConfig.application)
            .setDownListener(object : DownListener {
                // Progress events go straight to EventBus without the handler. A progress of -1 is
                // reserved for the final result event posted in onDownResult.
                override fun onDownProcess(progress: Int) {
                    Blog.i("tag_ble", "sdk回调下载进度$progress")
                    EventBus.getDefault()
                        .post(DeviceSyncDataProgressEvent(progress))

                }

                override fun onDownResult(result: Boolean, bean: DownloadBean?) {
                    Blog.i(
                        "tag_ble",
                        "sdk回调下载数据结果:$result ${bean?.toString()}"
                    )
                    // The data is stored under currentDeviceName before the completion event, so
                    // subscribers can read it. The backend upload and the sync analytics happen
                    // only on success.
                    if (result && bean != null) {
                        LocalDataInfoManager.getInstance()
                            .setDeviceDetails(currentDeviceName, bean)
                        EventBus.getDefault()
                            .post(DeviceSyncDataProgressEvent(-1, result))
                        UploadBackendHelper.uploadBackendStudyData()
                        AnalyticsManager.sendSyncEvent(currentDeviceName)
                        Blog.i("tag_ble", "下载数据完成")
                    } else {
                        // A failure, or a success without a bean, still posts the -1 completion
                        // event, with result showing the outcome.
                        EventBus.getDefault().post(DeviceSyncDataProgressEvent(-1, result))
                    }
                }

            })
    }


    /**
     * Marks the bound device as logged in and current, and drops any plan stored for it. It also
     * stores the device as the reconnect target and hides the scan dialog. Finally it saves the
     * device to the backend, using the name for both fields of BoundDeviceRequest.
     */
    internal fun handleBindDevice() {
        val deviceName = BluetoothHelper.bleName
        isDeviceLogin = true
        currentDeviceName = deviceName
        LocalDataInfoManager.getInstance().removePlan(deviceName)
        LocalDataInfoManager.getInstance().addDevice(deviceName)
        LocalDataInfoManager.getInstance().preDeviceName = deviceName
        AppConfigManager.getInstance().isShowScanDialog = false
        UploadBackendHelper.saveDeviceInfo(
            BoundDeviceRequest(
                deviceName, deviceName
            )
        )
        AnalyticsManager.sendScanConnectEvent()
        Blog.i("tag_ble", "$deviceName 已经绑定")
    }

    /**
     * Fetches headers for bookId, caches them flattened in WordsHeaderManager, and sends the full
     * WordHeader JSON with wn to the device. Errors from the request are only logged, so the
     * device gets no reply in that case.
     */
    internal fun uploadWordsHeader(
        bookId: String,
        wn: Int
    ) {
        Blog.i("tag_ble", "uploadWordsHeader bookId=$bookId wn=$wn")
        // doOnNext is attached before ioToMain, so the cache is filled upstream of whatever
        // scheduling ioToMain applies, and before the subscriber sends anything. The words of
        // every wordInfo entry are joined in order into one list.
        val doOnNext = getWordsHeaderObservable(bookId, wn).doOnNext { wordHeader ->
            val headerList = arrayListOf<String>()
            wordHeader.wordInfo.forEach { wordInfo ->
                wordInfo.word.forEach { word ->
                    headerList.add(word)
                }
            }
            WordsHeaderManager.getInstance().addWordsHeader(bookId, headerList)
        }
        ioToMain(doOnNext).subscribe({ wordHeader ->
            Blog.i("tag_ble", "接口获取词头数据成功")
            Blog.i(
                "tag_ble",
                "执行sdk#sendWordsHeader:${Gson().toJson(wordHeader)}"
            )
            BluetoothHelper.getInstance(AppConfig.application)
                .sendWordsHeader(Gson().toJson(wordHeader), wn)
        }, {
            Blog.e("tag_ble", "onNeedUploadWords fails ${it.message}")
        })
    }

    // Book ids above 10000 are recommended word lists served by the Gt API
    private fun getWordsHeaderObservable(bookId: String, wn: Int): Observable<WordHeader> {
        Blog.i("tag_ble", "uploadWordsHeader bookId=$bookId wn=$wn")
        // bookId must be a decimal integer string. toInt throws for anything else, and because
        // this happens before subscribe, the error handler in uploadWordsHeader does not receive
        // it.
        val bookIdInt = bookId.toInt()
        val observable: Observable<WordHeader>

        if (bookIdInt > 10000) {
            observable =
                GtApiRepository.getInstance().getRecommendWordsHeader(bookIdInt)
        } else {
            // The same current time in milliseconds, as a string, fills both of the request's
            // first two fields.
            val seqId = System.currentTimeMillis().toString()
            val request =
                WordListForSetPlanRequest(seqId, seqId, bookId)
            observable =
                JxwApiRepository.getInstance().getWordListForSetPlan(request)
        }
        return observable
    }

    fun connectDevice(deviceName: String) {
        // Serialises to JSON with the keys bleName, di and handle, where handle is "login" by
        // default. The SDK's answer arrives through the login or onBindState callback.
        val loginInfo = LoginBean(deviceName)
        Blog.i(
            "tag_ble",
            "connectDevice 执行sdk#loginOrBind $loginInfo"
        )
        BluetoothHelper.getInstance(AppConfig.application).loginOrBind(Gson().toJson(loginInfo))
    }

    /**
     * loginInfo is passed to the SDK unchanged, so the caller must provide the JSON itself.
     */
    fun bindDevice(loginInfo: String) {
        Blog.i("tag_ble", "bindDevice 执行sdk#loginOrBind $loginInfo")
        BluetoothHelper.getInstance(AppConfig.application).loginOrBind(loginInfo)
    }

    /**
     * The result arrives in the unBind callback, which clears local records only when the unbind
     * succeeded.
     */
    fun unbindDevice() {
        Blog.i("tag_ble", "执行sdk#unBind ${AppConfigManager.getInstance().di}")
        BluetoothHelper.getInstance(AppConfig.application)
            .unBind(AppConfigManager.getInstance().di)
    }

    fun setPlanToDevice(syncData: SyncData) {
        Blog.i("tag_ble", "执行sdk#setPlan $syncData")
        // The JSON sent here comes from the parameter. The setPlan callback, however, persists the
        // DeviceHelper fields, so both must describe the same plan.
        BluetoothHelper.getInstance(AppConfig.application).setPlan(Gson().toJson(syncData))
    }

    fun stopScan() {
        Blog.i("tag_ble", "执行sdk#stopSearchDevices")
        BluetoothHelper.getInstance(AppConfig.application).stopSearchDevices()
    }

    /**
     * 连接上一次设备
     */
    fun connectPreDevice() {
        // The analytics connect and sync types are set to AUTO even when there is no stored device
        // and no connection is attempted.
        AnalyticsManager.connectType = EventIds.ConnectTypeItem.AUTO
        AnalyticsManager.syncType = EventIds.SyncTypeItem.AUTO
        val preDeviceName = LocalDataInfoManager.getInstance().preDeviceName
        Blog.i("tag_ble", "连接上次设备name=$preDeviceName")
        // An empty name, for example after an unbind, means there is no device to reconnect to.
        if (preDeviceName.isNotEmpty()) {
            connectDevice(preDeviceName)
        }
    }


    /**
     * Scans every stored entry for a key equal to currentDeviceName and returns null if none
     * matches, for example after a disconnect has reset the name to "".
     */
    fun getCurrentDeviceInfo(): LocalData? {
        val data = LocalDataInfoManager.getInstance().allDeviceData
        var info: LocalData? = null
        data.forEach {
            if (it.key == currentDeviceName) {
                info = it.value
            }
        }
        return info
    }

    fun deletePlan() {
        // Sends bi only when a current device entry exists and the syncData in scope is non-null;
        // otherwise no command is sent.
        getCurrentDeviceInfo()?.apply {
            syncData?.run {
                Blog.i("tag_ble", "执行sdk#deletePlan $bi")
                BluetoothHelper.getInstance(AppConfig.application).deletePlan(bi)
            }
        }
    }

    fun reStudyPlan(mPlanDetails: SyncData) {
        Blog.i("tag_ble", "执行sdk#deletePlan $mPlanDetails")
        BluetoothHelper.getInstance(AppConfig.application).resetPlan(Gson().toJson(mPlanDetails))
    }

    fun downloadCurrentDevice() {
        Blog.i("tag_ble", "执行sdk#download")
        // The progress and the result of this download come back through the DownListener
        // registered in initBleInterface.
        BluetoothHelper.getInstance(AppConfig.application).download()
    }


    fun OTA() {
        Blog.i("tag_ble", "执行sdk#uploadOne")
        // Passes the fixed file name "ota.ufw" to the SDK's uploadOne.
        BluetoothHelper.getInstance(AppConfig.application).uploadOne("ota.ufw")
    }

    /**
     * Reads the SDK's isScan on each access and caches nothing.
     */
    val isScanning: Boolean
        get() = BluetoothHelper.getInstance(AppConfig.application).isScan


    /**
     * di's default is read from AppConfigManager each time a LoginBean is created, so it reflects
     * the value current at that moment.
     */
    data class LoginBean(
        @SerializedName("bleName")
        val bleName: String = "",
        @SerializedName("di")
        var di: String = AppConfigManager.getInstance().di,
        @SerializedName("handle")
        var handle: String = "login"
    )
}
