/*
 * Single callback given to the StateLayoutManager builder, which BaseFragment routes to
 * onNetworkRetry.
 */
package com.valdenix.ai.library.base

interface OnNetworkListener {

    fun onNetwork()
}
