/*
 * Hosts the app's main screen: a bottom bar drives a two-page ViewPager2 (word cards and the "me"
 * page), with swiping turned off so the bar is the only way to change pages. On creation it sets
 * up the views, asks GTLog to upload logs if needed, may show a bind-tip dialog, and reconnects
 * the previous device when PermissionUtil allows. The dialog leads through a permission check and
 * a camera request into CaptureActivity, with a network check before it starts. Two EventBus
 * handlers react to device bind and login events by closing that dialog; a successful bind can
 * also show the guide overlay.
 */
package com.valdenix.ai.main

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valdenix.ai.R
import com.valdenix.ai.fragment.MeFragment
import com.valdenix.ai.fragment.WordCardFragment
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.library.common.DeviceBindStateEvent
import com.valdenix.ai.library.common.DeviceLoginStateEvent
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.NetworkUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.user.AppConfigManager
import com.valdenix.ai.util.PermissionUtil
import com.valdenix.ai.widget.BottomNavigationBar
import com.valdenix.ai.zxing.activity.CaptureActivity
import com.callaria.gtlog.GTLog
import com.gyf.immersionbar.ImmersionBar
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseMvvmActivity<MainViewModel>(), BottomNavigationBar.OnTabSelectListener {
    /**
     * Created at most once by showBindTipDialog and reused, so a repeat call shows the same
     * dialog.
     */
    var bindTipDialog: Dialog? = null
    /**
     * Set by MainFragmentAdapter.createFragment and used by onDeviceBindState to scroll the card
     * list once the guide appears.
     */
    lateinit var wordCardFragment: WordCardFragment

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    override fun setStateBarView(stateBar: View) {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        upLoadLog()
        showBindTipDialog()
        autoConnectPreDevice()
    }

    private fun initView() {
        findViewById<BottomNavigationBar>(R.id.bottomBar).onTabSelectListener = this
        findViewById<ViewPager2>(R.id.viewPager).adapter = MainFragmentAdapter(this)
        // Swipe is disabled, so pages change only through onSelected.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false

        // Tapping the guide overlay hides it and clears isShowGuide, so a later bind event doesn't
        // show it again.
        findViewById<ConstraintLayout>(R.id.cl_guide).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.cl_guide).visibility = View.GONE
            AppConfigManager.instance.isShowGuide = false
        }
    }

    private fun showBindTipDialog() {
        // isShowScanDialog stays true until the dialog's second callback clears it, so the tip
        // comes back on each launch until then.
        if (AppConfigManager.instance.isShowScanDialog) {
            if (null == bindTipDialog) {
                bindTipDialog = DialogUtil.createBindTipDialog(this, {
                    // Two permission gates run in order: PermissionUtil's check first, then the
                    // CAMERA request in startCaptureActivity.
                    PermissionUtil.checkPermission(this, object : PermissionUtil.PermissionResult {
                        override fun result(isSuccess: Boolean) {
                            if (isSuccess) {
                                startCaptureActivity();
                            }
                        }
                    })
                }, {
                    AppConfigManager.instance.isShowScanDialog = false
                })
            }
            bindTipDialog?.show()
        }
    }

    fun startCaptureActivity() {
        // Registered in mDisposable so the subscription is tied to this activity's disposable
        // container.
        RxPermissions(this).request(Manifest.permission.CAMERA)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(isSuccess: Boolean) {
                    if (isSuccess) {
                        // With the camera granted, the scanner opens only if the network is
                        // available; otherwise a toast is shown.
                        if (!NetworkUtil.isNetAvailable(AppConfig.getApplication())) {
                            ToastUtil.show(getString(R.string.network_error_please_try_again));
                            return;
                        }
                        startActivity(Intent(this@MainActivity, CaptureActivity::class.java))
                    } else {
                        ToastUtil.show(getString(R.string.permission_request_failed));
                    }
                }
            }).addTo(mDisposable)
    }

    private fun upLoadLog() {
        GTLog.uploadLogIfNeeded(object : GTLog.CheckCallback {
            override fun onResult(needUpload: Boolean) {
                Blog.i(TAG, "upLoadLog $needUpload")
            }
        })
    }

    override fun onSelected(position: Int) {
        // Passing false jumps straight to the page without a smooth scroll.
        findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position, false)
    }

    private fun autoConnectPreDevice() {
        // Reconnection is skipped quietly when canAutoConnect returns false.
        if (PermissionUtil.canAutoConnect(this)) {
            DeviceHelper.connectPreDevice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceBindState(event: DeviceBindStateEvent) {
        // Failed binds are ignored; a success closes the tip dialog, then shows the guide overlay
        // and scrolls the cards to the top if isShowGuide is still true.
        if (event.isSuccess) {
            bindTipDialog?.dismiss()
            Blog.i("tag_ble", "引导图状态：" + AppConfigManager.instance.isShowGuide)
            if (AppConfigManager.instance.isShowGuide) {
                findViewById<ConstraintLayout>(R.id.cl_guide).visibility = View.VISIBLE
                wordCardFragment.scrollToTop()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceLoginState(event: DeviceLoginStateEvent) {
        // Any login event closes the tip dialog, whatever its content.
        bindTipDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
        bindTipDialog?.dismiss()
    }

    inner class MainFragmentAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {

        override fun createFragment(position: Int): Fragment {
            // Position 1 leaves this field alone, so it holds the WordCardFragment on page 0.
            if (position != 1) wordCardFragment = WordCardFragment.newInstance()
            return when (position) {
                0 -> wordCardFragment
                1 -> MeFragment.newInstance()
                else -> wordCardFragment
            }
        }

        override fun getItemCount(): Int {
            // Two pages, so the else branch in createFragment is never reached through this
            // adapter.
            return 2
        }
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
