/*
 * Builds each page's view as a title bar with a state layout appended to it. The state layout can
 * switch between the subclass content layout and loading, network-error, error and empty-data
 * layouts. onCreateView first creates the title bar, passing this fragment as the ITitleBar, then
 * builds the state layout and a connect-failed dialog, then adds the layout root to the bar.
 * Subclasses supply getLayout and override the empty hooks, which the state layout's listeners
 * call. Lifecycle and visibility changes are also reported to VdsAgent.
 */
package com.valdenix.ai.library.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.valdenix.ai.library.R
import com.valdenix.ai.library.utils.DialogUtil
import com.growingio.android.sdk.autoburry.VdsAgent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), ITitleBar, IStatusLayout {

    /**
     * 状态布局管理器
     */
    protected lateinit var mStatusLayoutManager: StateLayoutManager

    /**
     * 连接失败Dialog
     */
    var connectFailedDialog: Dialog? = null

    /**
     * Protected so subclasses can register subscriptions; cleared, not disposed, in onDestroyView,
     * so it can be reused after the view is recreated.
     */
    protected var mDisposable: CompositeDisposable = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends every subscription tied to this view; the container stays open for the next view's.
        mDisposable.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The result is cast to LinearLayout below, so the helper must return a LinearLayout.
        val titleBarView = TitleBarHelper.createView(inflater, this)
        // Must run before mStatusLayoutManager is read below: it is lateinit, and reading it
        // unassigned throws.
        initStatusLayout()
        // Rebuilt with every new view, never shown here; requireActivity throws if the fragment is
        // detached. The button reports the click to VdsAgent first, then calls
        // connectDeviceFailed.
        connectFailedDialog = DialogUtil.createAlertDialog(requireActivity() as Activity,
            "连接失败", getString(R.string.library_connect_failed_timeout_tip),"我知道啦"
        ) {
            VdsAgent.lambdaOnClick(it)
            connectDeviceFailed()
        }
        (titleBarView as LinearLayout).addView(mStatusLayoutManager.rootLayout)
        return titleBarView
    }



    /**
     * An override must still assign mStatusLayoutManager. Each listener forwards to this
     * fragment's IStatusLayout method, with the network listener mapped to onNetworkRetry, so
     * subclasses override those methods rather than replacing listeners.
     */
    open fun initStatusLayout(){
        mStatusLayoutManager = StateLayoutManager.newBuilder(requireContext())
            .contentView(getLayout())
            .loadingView(R.layout.library_layout_loading)
            .netWorkErrorView(R.layout.library_layout_network_error)
            .errorView(R.layout.library_layout_error)
            .emptyDataView(R.layout.library_layout_empty_data)
            .onShowHideViewListener(object : OnShowHideViewListener {
                override fun onShowView(view: View, id: Int) {
                    this@BaseFragment.onShowView(view, id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseFragment.onHideView(view, id)
                }
            })
            .onNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    onNetworkRetry()
                }
            })
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseFragment.onRetry()
                }
            }).build()
    }

    /**
     * Layout resource used as the state layout's content view.
     */
    abstract fun getLayout(): Int

    /**
     * Defaults give a white bar with no title and no left, middle or right views.
     */
    override fun getTitleBarBackgroundColor(context: Context): Int? = Color.WHITE

    override fun getTitle(context: Context): String? = null

    override fun getLeftView(context: Context): View? = null

    override fun getMiddleView(context: Context): View? = null

    override fun getRightView(context: Context): View? = null


    /**
     * No-op defaults, reached only through the state layout listeners.
     */
    override fun onRetry() {

    }

    override fun onNetworkRetry() {

    }
    open fun connectDeviceFailed(){}

    override fun onHideView(view: View, id: Int) {

    }

    override fun onShowView(view: View, id: Int) {

    }

    /**
     * Each lifecycle override calls super first, then reports the same change to VdsAgent.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

}
