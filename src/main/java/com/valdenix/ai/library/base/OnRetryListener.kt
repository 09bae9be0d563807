/*
 * Single callback given to the StateLayoutManager builder, which BaseFragment routes to its own
 * onRetry.
 */
package com.valdenix.ai.library.base

interface OnRetryListener {
    fun onRetry()
}
