/*
 * Shows a web page through BaseWebActivity. Callers launch it with startActivity and a URL, which
 * travels as an intent extra and is read back by getUrl.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Intent
import com.valdenix.ai.webview.BaseWebActivity

/**
 * WebView Activity
 */
class WebViewActivity : BaseWebActivity() {

    companion object {
        const val EXTRA_URL = "extra_url"

        fun startActivity(activity: Activity, url: String) {
            val intent = Intent()
            intent.setClass(activity, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            activity.startActivity(intent)
        }
    }

    override fun getUrl(): String {
        // Returns an empty string when the extra is absent.
        return intent.getStringExtra(EXTRA_URL) ?: ""
    }
    override fun onResume() {
        super.onResume()
    }
}
