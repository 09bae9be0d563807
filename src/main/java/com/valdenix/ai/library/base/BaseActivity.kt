/*
 * Base screen that stacks a title bar, a status bar view and a StateLayoutManager whose content is
 * the subclass's getLayout layout, with loading, network error, error and empty views. Subclasses
 * override the ITitleBar getters and the show, hide, retry and network hooks, which do nothing by
 * default. While alive, the activity is registered on the default EventBus and turns device sync
 * progress events into a progress dialog and result toasts.
 */
package com.valdenix.ai.library.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.valdenix.ai.library.R
import com.valdenix.ai.library.common.DeviceSyncDataProgressEvent
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.growingio.android.sdk.autoburry.VdsAgent
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), ITitleBar, IStatusLayout {
    /**
     * Assigned in initStatusLayout; since it is lateinit, reading it before onCreate reaches that
     * call throws.
     */
    protected lateinit var mStatusLayoutManager: StateLayoutManager
    private var contentLayout: View? = null
    /**
     * True only between onResume and onPause; while it is false, sync events are not shown to the
     * user.
     */
    var isFront = false
    var syncProcessDialog: Dialog? = null

    @LayoutRes
    protected abstract fun getLayout(): Int

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getTitleBarBackgroundColor(context: Context): Int? {
        return null
    }

    override fun getMiddleViewAligned(context: Context): Boolean {
        return super<ITitleBar>.getMiddleViewAligned(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy, which keeps the subscription
        // tied to this activity's lifetime.
        EventBus.getDefault().register(this)
        val contentLayout =
            TitleBarHelper.createView(LayoutInflater.from(this@BaseActivity), this@BaseActivity)
        // The status bar view is styled before setContentView, and it takes
        // getTitleBarBackgroundColor only when that returns non-null.
        setStateBarView(contentLayout.findViewById(R.id.view_state_bar))
        this.contentLayout = contentLayout
        setContentView(contentLayout)
        // Must run before the next step, which adds the manager's rootLayout into baseContainer of
        // the title bar layout.
        initStatusLayout()
        findViewById<LinearLayout>(R.id.baseContainer)
            .addView(mStatusLayoutManager.rootLayout)
        // Passing true makes the callbacks cover nested child fragments too.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks(), true)
        initBleView()
    }

    private fun initBleView(){
        syncProcessDialog = DialogUtil.createSyncProcessDialog(this)
    }

    open fun setStateBarView(stateBar: View) {
        getTitleBarBackgroundColor(this)?.let { stateBar.setBackgroundColor(it) }
        ImmersionBar.with(this)
            .statusBarView(stateBar)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
    }

    open fun initStatusLayout() {
        // Each builder call maps a state to a library layout, and the listeners forward to this
        // activity's open hooks, so subclasses override only those.
        mStatusLayoutManager = StateLayoutManager.newBuilder(this)
            .contentView(getLayout())
            .loadingView(R.layout.library_layout_loading)
            .netWorkErrorView(R.layout.library_layout_network_error)
            .netWorkErrorRetryView(R.layout.library_layout_network_error_retry)
            .errorView(R.layout.library_layout_error)
            .emptyDataView(R.layout.library_layout_empty_data)
            .onShowHideViewListener(object : OnShowHideViewListener {
                override fun onShowView(view: View, id: Int) {
                    this@BaseActivity.onShowView(view, id)
                }
                override fun onHideView(view: View, id: Int) {
                    this@BaseActivity.onHideView(view, id)
                }
            })
            .onNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    onNetworkRetry()
                }
            })
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseActivity.onRetry()
                }
            })
            .build()
    }

    override fun onShowView(view: View, id:Int) {

    }

    override fun onHideView(view: View,id:Int)	 {

    }
    override fun onNetworkRetry() {

    }
    override fun onRetry() {

    }

    override fun onResume() {
        super.onResume()
        isFront = true
    }

    override fun onPause() {
        super.onPause()
        isFront = false
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        syncProcessDialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceSyncDataProgress(event: DeviceSyncDataProgressEvent) {
        // Progress -1 marks the end of a sync. The dialog closes even when the screen is in the
        // background, but the success hook and the toasts run only while it is in front.
        if (event.progress == -1) {
            syncProcessDialog?.dismiss()
            if (!isFront) return
            if (event.result) {
                onDeviceSyncSuccess()
                ToastUtil.show("同步完成")
            } else {
                ToastUtil.show("同步失败")
            }
        } else {
            if (!isFront) return
            // The first progress event only shows the dialog, and later ones update its text and
            // bar. For example, events 10 then 45 first show the dialog, then set "45%" and
            // progress 45.
            val dialog = syncProcessDialog ?: return
            if (dialog.isShowing) {
                dialog.findViewById<TextView>(R.id.tv_progress).text = String.format("%s%%", event.progress)
                dialog.findViewById<ProgressBar>(R.id.pb_progress).progress = event.progress
            } else {
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
        }

    }

    /**
     * Called only when a sync succeeds while this activity is in front.
     */
    open fun onDeviceSyncSuccess() {

    }
}
