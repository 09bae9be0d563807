/*
 * Maps the adapter's load-more states (loading, complete, end, fail) onto child views of one
 * inflated footer layout.
 */
package com.valdenix.ai.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdenix.ai.R

/**
 * Load-more footer of every list; the adapter shows one of the four child views at a time.
 */
class SimpleLoadMoreView : BaseLoadMoreView() {

    /**
     * attachToRoot is false because the adapter adds the view itself; the parent only supplies
     * layout params.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.view_load_more, parent, false)

    /**
     * Each of these ids must exist in view_load_more, since the views are looked up by id.
     */
    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading_view)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_end_view)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_fail_view)
}
