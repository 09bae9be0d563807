/*
 * Drives the device-binding step of the QR scan screen, from a decoded QR text to a bound
 * Bluetooth device, with a dialog for each failure. handleQRResult parses the text as a
 * DeviceBindInfo, requests a sign from the API repository and hands the filled-in info to
 * DeviceHelper.bindDevice. The outcome comes back as EventBus events, which finish the activity or
 * show the connect-failed dialog. Those handlers react only after mDeviceBindInfo is set by a
 * successful sign request, and release() must be called to dismiss the dialogs, drop pending
 * requests and unregister from EventBus.
 */
package com.valdenix.ai.zxing.activity

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.library.common.DeviceBindStateEvent
import com.valdenix.ai.library.common.DeviceConnectStateEvent
import com.valdenix.ai.library.common.DeviceLoginStateEvent
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.http.exception.ApiException
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.user.AppConfigManager
import com.valdenix.ai.vo.DeviceBindInfo
import com.valdenix.ai.vo.GetSignRequest
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.growingio.android.sdk.autoburry.VdsAgent

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All dialogs are built against the given activity when the helper is created, so one instance
 * serves a single CaptureActivity.
 */
class ScanCodeHelper(val activity: CaptureActivity) {
    private val TAG = "ScanCodeHelper"
    /**
     * These initializers run in declaration order, but the click listeners read connectingDialog
     * only when a button is pressed, so it is already set by then.
     */
    private val connectFailedDialog: Dialog? = createConnectFailedDialog()
    private val connectingDialog: Dialog? = createConnectDialog()
    private val qrCodeErrorDialog: Dialog? = createQRCodeErrorDialog()
    private var bindTipDialog: Dialog? = createScanBindTipDialog()
    private var errorCodeDialog: Dialog? = null
    private val handler = Handler(Looper.getMainLooper())
    private var remindRunnable: Runnable? = null
    private var mDeviceBindInfo: DeviceBindInfo? = null
    /**
     * Holds the in-flight getSign subscription so release() can dispose it.
     */
    private var disposable = CompositeDisposable()
    /**
     * Stays false until the first ApiException, so the first API failure shows the plain dialog
     * and later ones show the error code.
     */
    private var isShowErrorCode = false

    /**
     * Registering here pairs with the unregister in release(); the BLE scan is stopped while the
     * scanner is open.
     */
    init {
        EventBus.getDefault().register(this)
        DeviceHelper.stopScan()
        Blog.i("tag_ble", "进入扫码页面")
    }

    /**
     * Ignored until a sign request has succeeded and stored mDeviceBindInfo; on success the
     * activity closes only if the logged-in device is the one from the QR code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceLoginState(event: DeviceLoginStateEvent) {
        Blog.i("tag_ble", TAG + " onDeviceLoginState " + event.isSuccess)
        val bleName = mDeviceBindInfo?.bleName
        if (bleName != null) {
            if (event.isSuccess) {
                if (bleName == DeviceHelper.currentDeviceName) {
                    activity.finish()
                }
            } else {
                // 连接失败
                showDialog(connectFailedDialog)
            }
        }
    }

    /**
     * Success and failure both close the activity once a bind is under way; failure also shows a
     * toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceBindState(event: DeviceBindStateEvent) {
        if (mDeviceBindInfo?.bleName != null) {
            if (event.isSuccess) {
                if (mDeviceBindInfo != null) {
                    activity.finish()
                }
            } else {
                ToastUtil.show("绑定失败")
                activity.finish()
            }
        }
    }

    /**
     * Only a failed connection to the device named in the current bind info triggers the dialog,
     * so events from other devices are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConnectState(event: DeviceConnectStateEvent) {
        Blog.i("tag_ble", TAG + " onDeviceConnectState " + event.toString())
        if (!event.isSuccess) {
            if (event.deviceName == mDeviceBindInfo?.bleName) {
                showDialog(connectFailedDialog)
            }
        }
    }

    /**
     * Entry point for each decoded QR text; old error dialogs are dismissed first so a rescan
     * starts clean.
     */
    fun handleQRResult(result: String) {
        Blog.i("tag_ble", "handleQRResult=$result")
        connectFailedDialog?.dismiss()
        qrCodeErrorDialog?.dismiss()
        try {
            val deviceBindInfo = Gson().fromJson(result, DeviceBindInfo::class.java)
            if (deviceBindInfo.isValid) {
                // A QR code for the device that is already current finishes the activity instead
                // of binding again.
                if (isCurrentDevice(deviceBindInfo.bleName)) return
                getSignAndBind(deviceBindInfo)
            } else {
                showDialog(qrCodeErrorDialog)
            }
        } catch (e: JsonSyntaxException) {
            showDialog(qrCodeErrorDialog)
        }
    }

    /**
     * The connecting dialog stays up on success; it is dismissed only by the failure path or by a
     * dialog button.
     */
    private fun getSignAndBind(deviceBindInfo: DeviceBindInfo) {
        showDialog(connectingDialog)
        // The same millisecond timestamp fills both time fields of the request.
        val time = System.currentTimeMillis().toString()
        // Without a series in the QR code, the one returned with the sign is used
        val series = if (deviceBindInfo.series.isNotEmpty()) deviceBindInfo.series else null
        JxwApiRepository.instance.getSign(
            GetSignRequest(time, time, series, "gtdcj", "gtdcj")
        ).ioToMain().subscribe({
            Blog.i("tag_ble", "getSign success $it")
            deviceBindInfo.sign = it.sign
            deviceBindInfo.di = AppConfigManager.instance.di
            deviceBindInfo.handle = "bind"
            if (series == null) {
                deviceBindInfo.series = it.sn
            }
            // Stored only after the sign arrives, which is what arms the EventBus handlers above.
            mDeviceBindInfo = deviceBindInfo
            DeviceHelper.bindDevice(Gson().toJson(deviceBindInfo))
        }, {
            connectingDialog?.dismiss()
            if (it is ApiException) {
                // Example: the first ApiException shows connectFailedDialog; a second one with
                // code 1003 builds a new dialog showing 1003.
                if (isShowErrorCode) {
                    errorCodeDialog = createConnectFailedWithErrorCodeDialog(it.code)
                    showDialog(errorCodeDialog)
                } else {
                    showDialog(connectFailedDialog)
                }
                isShowErrorCode = true
            } else {
                showDialog(connectFailedDialog)
            }
            Blog.e("tag_ble", "getSign failed ${it.message}")
        }).addTo(disposable)
    }

    /**
     * Returns true and closes the screen when the scanned name equals
     * DeviceHelper.currentDeviceName.
     */
    private fun isCurrentDevice(bleName: String?): Boolean {
        if (bleName == DeviceHelper.currentDeviceName) {
            activity.finish()
            ToastUtil.show("当前设备已连接")
            return true
        }
        return false
    }

    fun showBindTipDialog() {
        showDialog(bindTipDialog)
    }

    /**
     * Does nothing for a null dialog or when the activity is no longer alive, which guards
     * callbacks that arrive after the screen closes.
     */
    private fun showDialog(dialog: Dialog?) {
        if (ActivityUtils.isActivityAlive(activity) && dialog != null) {
            dialog.show()
            VdsAgent.showDialog(dialog)
        }
    }

    /**
     * Must be called when the screen goes away; disposing stops a late getSign result from
     * touching dialogs or starting a bind.
     */
    fun release() {
        connectFailedDialog?.dismiss()
        connectingDialog?.dismiss()
        qrCodeErrorDialog?.dismiss()
        bindTipDialog?.dismiss()
        errorCodeDialog?.dismiss()
        disposable.dispose()
        handler.removeCallbacksAndMessages(null)
        // Without this, EventBus would keep referencing the helper and its activity.
        EventBus.getDefault().unregister(this)
    }

    private fun createConnectFailedDialog(): Dialog? {
        return DialogUtil.createAlertDialog(
            activity,
            "连接失败",
            activity.getString(R.string.library_connect_failed_timeout_tip),
            "我知道啦",
            View.OnClickListener {
                // Each error dialog's button also dismisses the connecting dialog and restarts the
                // camera preview so the user can scan again.
                connectingDialog?.dismiss()
                activity.startPreview(activity.surfaceHolder)
            }
        )
    }

    private fun createConnectFailedWithErrorCodeDialog(code: Int?): Dialog? {
        // A null code is formatted as -1.
        val content = String.format(
            activity.getString(R.string.library_connect_failed_timeout_with_code_tip), code ?: -1
        )
        return DialogUtil.createAlertDialog(
            activity,
            "连接失败",
            content,
            "我知道啦",
            View.OnClickListener {
                connectingDialog?.dismiss()
                activity.startPreview(activity.surfaceHolder)
            }
        )
    }

    private fun createConnectDialog(): Dialog? {
        return DialogUtil.createConnectingDialog(activity)
    }

    private fun createQRCodeErrorDialog(): Dialog? {
        return DialogUtil.createAlertDialog(
            activity,
            "扫描失败",
            "该二维码不正确，请扫描电子单词机屏幕上的二维码",
            "我知道啦",
            View.OnClickListener {
                connectingDialog?.dismiss()
                activity.startPreview(activity.surfaceHolder)
            }
        )
    }

    /**
     * Shown only when the activity calls showBindTipDialog().
     */
    private fun createScanBindTipDialog(): Dialog? {
        return DialogUtil.createScanBindTipDialog(activity)
    }
}
