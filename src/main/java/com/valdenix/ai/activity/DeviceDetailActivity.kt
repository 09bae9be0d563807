/*
 * Shows one Bluetooth device's nickname, battery level, id and connection state, and offers
 * rename, delete and a firmware (OTA) update. The update runs in stages: the check button queries
 * the server version, a newer version opens the upgrade dialog, and confirming downloads the
 * package into internal storage while a progress dialog is shown. When the download completes,
 * DeviceHelper.OTA() starts the transfer, and BluetoothHelper's upload listener then drives the
 * progress and final result. The shared otaDownloadDialogFragment links the download callbacks,
 * the upload listener and the connection-loss handler. EventBus handlers react to connection
 * failure, nickname resets and unbind results.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valdenix.ai.R
import com.valdenix.ai.common.ResetDeviceNickNameEvent
import com.valdenix.ai.fragment.OtaDownloadDialogFragment
import com.valdenix.ai.fragment.OtaUpgradeDialogFragment
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.common.DeviceConnectStateEvent
import com.valdenix.ai.library.common.DeviceUnbindEvent
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.rx.RetryWithFunction
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.DownloadUtil
import com.valdenix.ai.library.utils.FragmentUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.library.widget.roundedimageview.RoundedImageView
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.GetOTARequest
import com.valdenix.ai.vo.OTAResponse
import com.garsavel.valdenix.UploadListener
import com.garsavel.valdenix.help.BluetoothHelper

import io.reactivex.Observable

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设备信息详情页面
 * param deviceName 设备名称
 * param electricity 电量
 */
class DeviceDetailActivity: BaseMvvmActivity<CommonViewModel>() {

    /**
     * Passed in by the caller; it is the key for nickname lookups, is shown as the device id, and
     * is compared with DeviceHelper.currentDeviceName before deletion is allowed.
     */
    var deviceName: String = ""  //设备名
    /**
     * Battery percentage, where -1 means unknown and is shown as "--".
     */
    var electricity: Int = -1 //电量
    /**
     * Starts from the intent extra and is only ever cleared here, when a failed connection event
     * arrives.
     */
    var isConnecting: Boolean = false // 是否已连接
    /**
     * Assigned only when the user confirms an upgrade, so any access before that throws; the
     * isInitialized check in onDeviceConnectState guards one such path.
     */
    lateinit var otaDownloadDialogFragment: OtaDownloadDialogFragment //下载进度条Dialog

    companion object {
        private const val EXTRA_DEVICE_NAME = "extra_device_name"
        private const val EXTRA_DEVICE_ELECTRICITY = "extra_device_electricity"
        private const val EXTRA_DEVICE_IS_CONNECTING = "extra_device_is_connecting"
        private const val TAG = "DeviceDetailActivity"

        /**
         * The extras written here are read back by parseIntent with the defaults "", -1 and false.
         */
        fun startActivity(activity: Activity, deviceName: String, electricity: Int, isConnecting: Boolean) {
            val intent = Intent().apply {
                setClass(activity, DeviceDetailActivity::class.java)
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_DEVICE_ELECTRICITY, electricity)
                putExtra(EXTRA_DEVICE_IS_CONNECTING, isConnecting)

            }
            activity.startActivity(intent)
        }
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.device_detail), context)
    }

    override fun getLayout(): Int {
        return R.layout.activity_device_detail
    }

    /**
     * parseIntent must run before initView, because initView fills the rows from the parsed
     * fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initView()
        setListener()
        // Registers the upload callbacks at creation, so progress from a later transfer reaches
        // this screen's dialog.
        initOTAListener()
    }

    private fun parseIntent() {
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: ""
        electricity = intent.getIntExtra(EXTRA_DEVICE_ELECTRICITY, -1)
        isConnecting = intent.getBooleanExtra(EXTRA_DEVICE_IS_CONNECTING, false)
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_delete_device).setOnFastClickListener {
            // Deletion is offered only when this screen's device is the current device; otherwise
            // only a toast is shown.
            if (DeviceHelper.currentDeviceName == deviceName) {
                DialogUtil.createSubmitDialog(this, "确认删除设备？", "删除设备后会清空设备上所有学习内容",
                    "确认", "取消",
                    { DeviceHelper.unbindDevice() }, {})?.show()

            } else {
                ToastUtil.show("设备连接后才可删除")
            }
        }

        findViewById<View>(R.id.rl_device_rename).setOnFastClickListener {
            DeviceNameActivity.startActivity(this, deviceName)
        }

        findViewById<View>(R.id.rl_check_new_version).setOnFastClickListener {
            checkOtaVersion()
        }
    }

    // 检查OTA版本是否有更新
    private fun checkOtaVersion() {
        // The current time in milliseconds, as a decimal string, is used for both the first and
        // the second field of the request.
        val id = System.currentTimeMillis().toString(10)

        val version = LocalDataInfoManager.instance.getCurrentDeviceVersion()
        // An empty stored version is treated as no connected device, so no request is sent.
        if (version.isEmpty()) {
            ToastUtil.show(getString(R.string.update_only_device_is_connected))
            return
        }
        JxwApiRepository.instance.getOTA(GetOTARequest(id, id, version)).ioToMain()
            .subscribe({
                Blog.i("tag_ota", "获取OTA升级信息成功 $it")
                // 版本号按十进制整数比较
                if (it.version.toInt() > version.toInt()) {
                    Blog.i("tag_ota", "有新版本$it")
                    // 显示更新升级的Dialog
                    showOtaUpgradeDialogFragment(it)
                } else {
                    Blog.i("tag_ota", getString(R.string.current_is_new_version))
                    ToastUtil.showSuccess(getString(R.string.current_is_new_version))
                }
            }, {
                ToastUtil.show("获取OTA升级信息失败")
                Blog.e("tag_ota", "获取OTA升级信息失败 ${it.message}")
            }).addTo(mDisposable)
    }


    // 显示有新版本升级的dialogFragment
    private fun showOtaUpgradeDialogFragment(otaResponse: OTAResponse) {
        val otaUpgradeDialogFragment = OtaUpgradeDialogFragment.newInstance(
            otaResponse.url, otaResponse.updateContent
        )
        otaUpgradeDialogFragment.setUpgradeListener( object :OtaUpgradeDialogFragment.OtaUpgradeResult{
            override fun upgrade() {
                // The dialog is assigned before the download starts, so the error and completion
                // callbacks and the upload listener find the field initialized.
                otaDownloadDialogFragment = OtaDownloadDialogFragment.newInstance()
                otaDownloadDialogFragment.show(supportFragmentManager, "OtaDownloadDialogFragment")
                // 下载OTA文件 并开启OTA升级
                downLoadOTA(otaResponse.url)
            }
        } )
        otaUpgradeDialogFragment.show(supportFragmentManager, "OtaUpgradeDialogFragment")
    }

    // 下载文件并开启OTA升级
    private fun downLoadOTA(url: String) {

        // The path is fixed, so every download reuses the same file, and the previous copy is
        // removed first.
        val path = "${filesDir.absolutePath}/ota.ufw"
        deletePreOtaFile(path)
        val otaObservable: Observable<Int> =
            DownloadUtil.downloadFile(url, path).retryWhen(RetryWithFunction(20))
        // The Int values emitted during the download are ignored, so the dialog shows no progress
        // until the Bluetooth transfer begins.
        otaObservable.ioToMain().subscribe({
        }, {
            Blog.e("tag_ota", "下载OTA包失败 ${it.message}")
            ToastUtil.show("下载异常")
            // The dialog is only dismissed if FragmentUtil reports it usable, for example after
            // the user has left the screen.
            if (FragmentUtil.isSafeFragment(otaDownloadDialogFragment)) {
                otaDownloadDialogFragment.dismissAllowingStateLoss()
            }

        }, {
            Blog.i("tag_ota", "下载OTA包成功，开始传输")
            if (FragmentUtil.isSafeFragment(otaDownloadDialogFragment)) {
                // The progress is set to 1 to mark the start of the transfer; if the dialog is not
                // usable, the OTA transfer is not started at all.
                otaDownloadDialogFragment.setProgress(1)
                DeviceHelper.OTA()
            }
        }).addTo(mDisposable)
    }

    // 如果有已下载过的ota包先删除
    private fun deletePreOtaFile(otaPath: String) {
        val file = File(otaPath)
        if (file.exists()) {
            file.delete()
            Blog.i("tag_ota", "原有ota文件已删除")
        }
    }



    /**
     * Every row reuses the ids tv_title, tv_content and iv_enter, so each lookup first finds the
     * row container and then the child inside it.
     */
    private fun initView() {
        findViewById<View>(R.id.rl_device_rename).findViewById<TextView>(R.id.tv_title)
            .text = getString(R.string.device_rename)
        findViewById<View>(R.id.rl_device_rename).findViewById<TextView>(R.id.tv_content)
            .text = LocalDataInfoManager.instance.getDeviceNikeName(deviceName)
        findViewById<View>(R.id.rl_check_new_version).findViewById<TextView>(R.id.tv_title)
            .text = getString(R.string.check_new_device_version)
        findViewById<View>(R.id.rl_device_electricity).findViewById<TextView>(R.id.tv_title)
            .text = getString(R.string.remaining_battery)
        findViewById<View>(R.id.rl_device_electricity).findViewById<TextView>(R.id.tv_content)
            .visibility = View.VISIBLE
        // Example: 76 is shown as "76%", and -1 is shown as "--".
        if (electricity == -1) {
            findViewById<View>(R.id.rl_device_electricity).findViewById<TextView>(R.id.tv_content)
                .text = "--"
        } else {
            findViewById<View>(R.id.rl_device_electricity).findViewById<TextView>(R.id.tv_content)
                .text = String.format("%s%%", electricity)
        }
        // The arrow icon is hidden because the battery and id rows have no click handler.
        findViewById<View>(R.id.rl_device_electricity).findViewById<ImageView>(R.id.iv_enter)
            .visibility = View.INVISIBLE
        findViewById<View>(R.id.rl_device_id).findViewById<TextView>(R.id.tv_title)
            .text = getString(R.string.device_id)
        findViewById<View>(R.id.rl_device_id).findViewById<TextView>(R.id.tv_content)
            .text = deviceName
        findViewById<View>(R.id.rl_device_id).findViewById<TextView>(R.id.tv_content)
            .visibility = View.VISIBLE
        findViewById<View>(R.id.rl_device_id).findViewById<ImageView>(R.id.iv_enter)
            .visibility = View.INVISIBLE

        // This overwrites the rename row text set earlier, using the stored record's nikeName, or
        // an empty string when no record exists.
        findViewById<View>(R.id.rl_device_rename).findViewById<TextView>(R.id.tv_content)
            .text = LocalDataInfoManager.instance.getDeviceDataByName(deviceName)?.nikeName ?: ""
        findViewById<View>(R.id.rl_device_rename).findViewById<TextView>(R.id.tv_content)
            .visibility = View.VISIBLE
        setHasConnectingView(isConnecting)
    }

    /**
     * 是否已连接
     */
    private fun setHasConnectingView(isConnecting: Boolean) {
        // The state text and the indicator change together; the indicator is drawn from one color
        // resource when connected and another when not.
        if (isConnecting) {
            findViewById<TextView>(R.id.tv_connect_state).text = getString(R.string.device_connecting)
            findViewById<RoundedImageView>(R.id.ri_connect_state).setImageDrawable(ContextCompat.getDrawable(this, R.color.color_8BCC00))
        } else {
            findViewById<TextView>(R.id.tv_connect_state).text = getString(R.string.device_not_connecting)
            findViewById<RoundedImageView>(R.id.ri_connect_state).setImageDrawable(ContextCompat.getDrawable(this, R.color.color_B2B7C1))
        }
    }

    /**
     * OTA升级监听回调
     */
    private fun initOTAListener() {
        BluetoothHelper.getInstance(AppConfig.getApplication()).setUploadListener(object : UploadListener {
            // The callbacks are not assumed to run on the main thread, so dialog updates are
            // posted with runOnUiThread.
            override fun onUploadProcess(process: Int) {
                Blog.i("tag_ota", "onUploadProcess $process")
                runOnUiThread {
                    otaDownloadDialogFragment.setProgress(process)
                }
            }

            override fun onUploadResult(result: Boolean) {
                Blog.i("tag_ota", "onUploadResult $result") //true 成功  false 失败
                runOnUiThread {
                    if (result)
                        ToastUtil.showSuccess(getString(R.string.upgrade_success))
                    else
                        ToastUtil.showError(getString(R.string.upgrade_failed))
                    // The dialog closes after either result; the only lasting sign of the outcome
                    // is the toast.
                    otaDownloadDialogFragment.dismissAllowingStateLoss()
                }
            }
        })
    }

    /**
     * eventbus回调：设备连接状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConnectState(event: DeviceConnectStateEvent) {
        // Only failures are handled, so a successful connection event leaves the "not connected"
        // view as it is.
        if (!event.isSuccess) {
            isConnecting = false
            setHasConnectingView(false)
            // the progress dialog exists only once an upgrade has been started
            if (::otaDownloadDialogFragment.isInitialized && FragmentUtil.isSafeFragment(otaDownloadDialogFragment))
                otaDownloadDialogFragment.dismissAllowingStateLoss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetDeviceNickNameEvent(event: ResetDeviceNickNameEvent) {
        findViewById<View>(R.id.rl_device_rename).findViewById<TextView>(R.id.tv_content)
            .text = LocalDataInfoManager.instance.getDeviceNikeName(deviceName)
    }

    /**
     * 删除设备回调监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceUnbindEvent(event: DeviceUnbindEvent) {
        // A successful unbind closes the screen, since the device it describes is gone; a failure
        // leaves the screen open with a toast.
        if (event.isSuccess) {
            ToastUtil.show(getString(R.string.delete_success))
            finish()
        } else ToastUtil.show(getString(R.string.delete_failed))
    }
}
