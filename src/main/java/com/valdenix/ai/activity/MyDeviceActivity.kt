/*
 * Shows the devices stored in local data as a list, with the current device first, and lets the
 * user connect one by hand or scan a code to add one. refreshView rebuilds the list from
 * LocalDataInfoManager and DeviceHelper state. It runs at creation and after connect, bind, login,
 * nickname and sync events. A manual connect sets mConnectDeviceName and shows the connecting
 * dialog. The next login event clears that name, closes the dialog and, on failure, shows the
 * failure dialog. Creation also tries one reconnect to the previous device when nothing is
 * connected or scanning.
 */
package com.valdenix.ai.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdenix.ai.R
import com.valdenix.ai.adapter.DeviceListAdapter
import com.valdenix.ai.analytics.AnalyticsManager
import com.valdenix.ai.analytics.EventIds
import com.valdenix.ai.common.ResetDeviceNickNameEvent
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.helper.LocalData
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.common.DeviceBindStateEvent
import com.valdenix.ai.library.common.DeviceConnectStateEvent
import com.valdenix.ai.library.common.DeviceLoginStateEvent
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.NetworkUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.util.PermissionUtil
import com.valdenix.ai.vo.BindDeviceItemData
import com.valdenix.ai.zxing.activity.CaptureActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyDeviceActivity : BaseMvvmActivity<CommonViewModel>() {
    var mConnectDialog: Dialog? = null
    private var mConnectFailedDialog: Dialog? = null
    private val TAG: String = "MyDeviceActivity"
    var mDataSource = mutableListOf<BindDeviceItemData>()
    /**
     * Holds the device of a connect started from the list. Empty means no such connect is waiting
     * for its login result.
     */
    var mConnectDeviceName = ""
    /**
     * Built on first access in onCreate. A row's disconnect view starts a connect to that row's
     * device once the permission check passes, and a row tap opens the detail screen.
     */
    private val mAdapter by lazy {
        DeviceListAdapter(mDataSource).apply {
            addChildClickViewIds(R.id.tv_disconnect)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.tv_disconnect) {
                    PermissionUtil.checkPermission(this@MyDeviceActivity, object : PermissionUtil.PermissionResult {
                        override fun result(isSuccess: Boolean) {
                            // A refused permission starts no connect. The position was captured at
                            // click time. By the time the asynchronous permission result arrives,
                            // refreshView may have shortened the list, so an index past the end is dropped.
                            if(!isSuccess || position>mDataSource.lastIndex){
                                return
                            }
                            // The dialog opens before the connect call. onDeviceLoginState or a
                            // successful onDeviceBindState closes it.
                            mConnectDialog?.show()
                            mConnectDeviceName = mDataSource[position].deviceName
                            DeviceHelper.connectDevice(mDataSource[position].deviceName)
                            // Marks this connect as manual for analytics.
                            AnalyticsManager.connectType = EventIds.ConnectTypeItem.HAND
                        }
                    })
                }
            }
            // Passes the row's name, battery level and connecting flag to the detail screen.
            setOnItemClickListener { _, _, position ->
                DeviceDetailActivity.startActivity(
                    this@MyDeviceActivity,
                    mDataSource[position].deviceName,
                    mDataSource[position].electricity,
                    mDataSource[position].isConnecting
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConnectState(event: DeviceConnectStateEvent) {
        // A failed connect only redraws the list. The connecting dialog stays open until a login
        // or bind event closes it.
        if (!event.isSuccess) {
            refreshView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceBindState(event: DeviceBindStateEvent) {
        // Only a successful bind closes the dialog and redraws. A failed bind changes nothing
        // here.
        if (event.isSuccess) {
            mConnectDialog?.dismiss()
            refreshView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceLoginState(event: DeviceLoginStateEvent) {
        // Redraws on every login result, success or failure, because the header depends on
        // DeviceHelper.isDeviceLogin.
        refreshView()
        // Only a connect started from the list has set mConnectDeviceName, until its login result
        // comes, so the dialogs stay untouched after automatic reconnects.
        if(mConnectDeviceName.isNotEmpty()) {
            mConnectDeviceName = ""
            mConnectDialog?.dismiss()
            if(!event.isSuccess) {
                mConnectFailedDialog?.show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetDeviceNickNameEvent(event: ResetDeviceNickNameEvent) {
        refreshView()
    }

    /**
     * Redraws after the base class handles a finished sync.
     */
    override fun onDeviceSyncSuccess() {
        super.onDeviceSyncSuccess()
        refreshView()
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.my_device), context)
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both dialogs are created once here and reused by the event handlers through show and
        // dismiss.
        mConnectDialog = createConnectDialog()
        mConnectFailedDialog = createConnectFailedDialog()

        val addDeviceBtn: TextView = findViewById(R.id.bt_add_device)
        // The add button needs PermissionUtil's check and then the camera grant in
        // startCaptureActivity before the scanner opens.
        addDeviceBtn.setOnFastClickListener {
            PermissionUtil.checkPermission(this, object : PermissionUtil.PermissionResult {
                override fun result(isSuccess: Boolean) {
                    if (isSuccess) {
                        startCaptureActivity()
                    }
                }
            })
        }
        val rlDevices: RecyclerView = findViewById(R.id.rl_devices)
        rlDevices.adapter = mAdapter
        // Fills the list before the reconnect attempt, so the current state shows at once.
        refreshView()
        // 自动连接一次
        autoConnectPreDevice()
    }

    /**
     * Shows the header only while no device is logged in, then rebuilds every row from local data.
     */
    private fun refreshView() {
        if (DeviceHelper.isDeviceLogin) {
            mAdapter.removeAllHeaderView()
        } else {
            val headerView = layoutInflater.inflate(R.layout.my_device_list_header_view, null)
            mAdapter.setHeaderView(headerView)
        }
        // With keys A, B, C and current device B: the reversed walk appends C with true, puts B at
        // index 0 with true, and appends A with false. The result is B, C, A.
        var list = mutableListOf<BindDeviceItemData>()
        val devices = LocalDataInfoManager.getInstance().allDeviceData
        // In the walk, only the first device that is not current gets true as the last constructor
        // argument.
        var isFirstOffLine = true
        devices.keys.reversed().forEach {
            val localData: LocalData = devices[it] ?: return
            val elec = LocalDataInfoManager.getInstance().getElectricity(it)
            if (it == DeviceHelper.currentDeviceName) {
                // The current device is always placed first, with both flags true, whatever its
                // position in the map.
                list.add(0, BindDeviceItemData(true, it, localData.nikeName,elec,true))
            } else {
                list.add(BindDeviceItemData(false, it, localData.nikeName,elec,isFirstOffLine))
                isFirstOffLine = false
            }

        }
        list.forEach {
            Blog.i(TAG, "device list :$it")
        }
        mAdapter.setList(list)

    }

    /**
     * Asks for the camera permission. A denial shows a toast. A grant without network shows a
     * network toast. Otherwise it opens the scanner. The subscription is added to mDisposable.
     */
    fun startCaptureActivity() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(Manifest.permission.CAMERA).subscribe { granted ->
            if (granted) {
                if (!NetworkUtil.isNetAvailable(AppConfig.application)) {
                    ToastUtil.show(getString(R.string.network_error_please_try_again))
                } else {
                    val intent = Intent(this@MyDeviceActivity, CaptureActivity::class.java)
                    startActivity(intent)
                }
            } else {
                ToastUtil.show(getString(R.string.permission_request_failed))
            }
        }.addTo(mDisposable)
    }

    private fun createConnectDialog(): Dialog {
        return DialogUtil.createConnectingDialog(this)
    }

    private fun createConnectFailedDialog(): Dialog {
        return DialogUtil.createAlertDialog(this, "连接失败",
            getString(R.string.library_connect_failed_timeout_tip),
            "我知道啦") {
        }
    }

    /**
     * Does nothing while a scan runs or a link is up. It also does nothing when
     * PermissionUtil.canAutoConnect refuses. This connect leaves mConnectDeviceName empty, so its
     * login result never touches the dialogs.
     */
    private fun autoConnectPreDevice() {
        Blog.i(
            "tag_ble",
            "autoConnectPreDevice isConnected=${DeviceHelper.isBleConnected} isScanning=${DeviceHelper.isScanning} threadName=${Thread.currentThread().name}"
        )
        if (DeviceHelper.isScanning || DeviceHelper.isBleConnected) {
            return
        }
        if (PermissionUtil.canAutoConnect(this)) {
            DeviceHelper.connectPreDevice()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_my_device
    }

}
