/*
 * Callbacks BaseFragment receives from its state layout's listeners: retry, network retry, and
 * views shown or hidden.
 */
package com.valdenix.ai.library.base

import android.view.View

interface IStatusLayout {
    fun onRetry()

    fun onNetworkRetry()

    fun onHideView(view: View, id: Int)

    fun onShowView(view: View, id: Int)
}
