/*
 * Built through newBuilder, it puts the content view into rootLayout at once and adds each other
 * state view when that state is first shown. All views are kept in views, keyed by layout id.
 * show() walks that map, makes the requested view visible and hides the rest. Only real visibility
 * changes are reported to the listener.
 */
package com.valdenix.ai.library.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * Holds the page content and its state layouts (loading, network error, error, empty) in one
 * FrameLayout and shows one of them at a time. State layouts are inflated when first shown.
 */
class StateLayoutManager private constructor(builder: Builder) {

    val rootLayout: FrameLayout = FrameLayout(builder.context)

    private val inflater = LayoutInflater.from(builder.context)
    private val contentLayoutId = builder.contentLayoutId
    private val loadingLayoutId = builder.loadingLayoutId
    private val netWorkErrorLayoutId = builder.netWorkErrorLayoutId
    private val netWorkErrorRetryLayoutId = builder.netWorkErrorRetryLayoutId
    private val errorLayoutId = builder.errorLayoutId
    private val emptyDataLayoutId = builder.emptyDataLayoutId
    private val onShowHideViewListener = builder.onShowHideViewListener
    private val onNetworkListener = builder.onNetworkListener
    private val onRetryListener = builder.onRetryListener
    /**
     * Insertion-ordered map from layout id to view; because ids are the keys, two states built
     * with the same layout id share one view.
     */
    private val views = LinkedHashMap<Int, View>()

    init {
        rootLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Without a content layout there is no content view, and showContent() does nothing.
        if (contentLayoutId != 0) {
            // Inflating with attachToRoot false and then adding the view keeps its layout params
            // read against the FrameLayout. The content starts visible, so it shows until another
            // state is chosen.
            val content = inflater.inflate(contentLayoutId, rootLayout, false)
            views[contentLayoutId] = content
            rootLayout.addView(content)
        }
    }

    fun showContent() = show(contentLayoutId)

    fun showLoading() = show(loadingLayoutId)

    fun showNetWorkError() = show(netWorkErrorLayoutId)

    fun showNetWorkErrorRetry() = show(netWorkErrorRetryLayoutId)

    fun showError() = show(errorLayoutId)

    fun showEmptyData() = show(emptyDataLayoutId)

    private fun show(@LayoutRes layoutId: Int) {
        // An unset state keeps id 0, so showing it changes nothing and the current view stays.
        if (layoutId == 0) return
        if (!views.containsKey(layoutId)) inflateState(layoutId)
        // For example, the first showLoading() inflates the loading view hidden. This loop then
        // hides the content with onHideView and shows loading with onShowView. A second
        // showLoading() changes nothing and calls no listener.
        for ((id, view) in views) {
            if (id == layoutId) {
                if (view.visibility != View.VISIBLE) {
                    view.visibility = View.VISIBLE
                    onShowHideViewListener?.onShowView(view, id)
                }
            } else if (view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
                onShowHideViewListener?.onHideView(view, id)
            }
        }
    }

    private fun inflateState(layoutId: Int) {
        val view = inflater.inflate(layoutId, rootLayout, false)
        view.visibility = View.GONE
        // The first matching branch wins, so an id set both as a network error and as the error
        // view gets only the network listener. Loading and empty views get no click handler.
        when (layoutId) {
            netWorkErrorLayoutId, netWorkErrorRetryLayoutId ->
                view.setOnClickListener { onNetworkListener?.onNetwork() }
            errorLayoutId -> view.setOnClickListener { onRetryListener?.onRetry() }
        }
        views[layoutId] = view
        // Later views are stacked on top in the FrameLayout, though only one is visible at a time.
        rootLayout.addView(view)
    }

    /**
     * Reached through newBuilder; every setter returns the builder, and ids left unset stay 0.
     */
    class Builder internal constructor(internal val context: Context) {
        internal var contentLayoutId = 0
        internal var loadingLayoutId = 0
        internal var netWorkErrorLayoutId = 0
        internal var netWorkErrorRetryLayoutId = 0
        internal var errorLayoutId = 0
        internal var emptyDataLayoutId = 0
        internal var onShowHideViewListener: OnShowHideViewListener? = null
        internal var onNetworkListener: OnNetworkListener? = null
        internal var onRetryListener: OnRetryListener? = null

        fun contentView(@LayoutRes id: Int) = apply { contentLayoutId = id }

        fun loadingView(@LayoutRes id: Int) = apply { loadingLayoutId = id }

        fun netWorkErrorView(@LayoutRes id: Int) = apply { netWorkErrorLayoutId = id }

        fun netWorkErrorRetryView(@LayoutRes id: Int) = apply { netWorkErrorRetryLayoutId = id }

        fun errorView(@LayoutRes id: Int) = apply { errorLayoutId = id }

        fun emptyDataView(@LayoutRes id: Int) = apply { emptyDataLayoutId = id }

        fun onShowHideViewListener(listener: OnShowHideViewListener) = apply { onShowHideViewListener = listener }

        fun onNetworkListener(listener: OnNetworkListener) = apply { onNetworkListener = listener }

        fun onRetryListener(listener: OnRetryListener) = apply { onRetryListener = listener }

        fun build() = StateLayoutManager(this)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
