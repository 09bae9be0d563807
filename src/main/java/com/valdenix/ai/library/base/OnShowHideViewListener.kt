/*
 * Reports a view and int id being shown or hidden; BaseFragment forwards both calls unchanged.
 */
package com.valdenix.ai.library.base

import android.view.View

/**
 * 页面因网络或无数据因素
 */
interface OnShowHideViewListener {
    fun onShowView(view: View, id: Int)

    fun onHideView(view: View, id: Int)
}
