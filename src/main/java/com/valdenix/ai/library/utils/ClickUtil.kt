/*
 * Debounces clicks with one last-click time and view id shared by every view in the process. A
 * click counts as fast only when it hits the same view id within the interval of the last accepted
 * click, and the listener setters drop such clicks.
 */
package com.valdenix.ai.library.utils

import android.view.View
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlin.math.abs

private var lastClickTime: Long = 0
private var lastClickViewId = 0
private const val MIN_CLICK_DELAY_TIME: Long = 800

/**
 * 判断是否是快速点击
 */
val View.isFastClick: Boolean
    get() = isFastClick(MIN_CLICK_DELAY_TIME)

val View.isNotFastClick: Boolean
    get() = !isFastClick(MIN_CLICK_DELAY_TIME)

@JvmName("isFastClickOf") fun isFastClick(v: View): Boolean = v.isFastClick

fun View.isFastClick(intervalMillis: Long = MIN_CLICK_DELAY_TIME): Boolean {
    val viewId = id
    var isFast = true
    val currentTime = System.currentTimeMillis()
    // Example with 800 ms: view 7 at 1000 is accepted and stored; view 7 at 1500 is fast; view 9
    // at 1600 is accepted because the id differs. Fast clicks do not update the stored time.
    if (abs(currentTime - lastClickTime) >= intervalMillis || viewId != lastClickViewId) {
        isFast = false
        lastClickTime = currentTime
        lastClickViewId = viewId
    }
    return isFast
}

fun View.setOnFastClickListener(listener: View.OnClickListener) {
    setOnClickListener { v ->
        VdsAgent.lambdaOnClick(v)
        if (v.isNotFastClick) {
            listener.onClick(v)
        }
    }
}

fun View.setOnFastClickListener(listener: (v: View) -> Unit) {
    setOnClickListener { v ->
        VdsAgent.lambdaOnClick(v)
        if (v.isNotFastClick) {
            listener(v)
        }
    }
}

@JvmName("setOnFastClickListenerOf")
fun setOnFastClickListener(view: View, listener: (v: View) -> Unit) = view.setOnFastClickListener(listener)
