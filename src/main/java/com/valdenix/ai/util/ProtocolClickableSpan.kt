/*
 * Makes a span of text that, when tapped, reports the click to VdsAgent and then opens the given
 * url in WebViewActivity, and draws that text without an underline.
 */
package com.valdenix.ai.util

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.valdenix.ai.activity.WebViewActivity
import com.growingio.android.sdk.autoburry.VdsAgent

class ProtocolClickableSpan(private val activity: Activity, private val url: String = "") :
    ClickableSpan() {
    override fun onClick(widget: View) {
        VdsAgent.onClick(this, widget)
        // 在这里处理链接点击事件
        WebViewActivity.startActivity(activity, url)
    }

    /**
     * Super is not called, so ClickableSpan's default link colour and underline are never applied;
     * the text keeps the paint's existing colour, and the underline is switched off here.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
