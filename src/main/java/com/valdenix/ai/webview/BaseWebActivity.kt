/*
 * Base screen for showing a web page. Subclasses supply only the URL. The base builds the title
 * bar, sets up the WebView, and ties the WebView to the activity lifecycle.
 */
package com.valdenix.ai.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.library.base.BaseActivity
import com.valdenix.ai.library.base.TitleBarHelper

/**
 * Shows the page at getUrl() in a WebView, with the page title in the title bar. Back goes back
 * in the page history first.
 */
abstract class BaseWebActivity : BaseActivity() {

    private lateinit var mWebView: WebView
    /**
     * Nullable because it exists only once getMiddleView has run.
     */
    private var mTitleView: TextView? = null

    abstract fun getUrl(): String

    override fun getLayout() = R.layout.activity_base_web

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        // Starts empty; onReceivedTitle fills it once the page reports its title.
        return TitleBarHelper.createMiddleView("", context).also { mTitleView = it }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWebView = findViewById(R.id.web_view)
        // JavaScript and DOM storage are turned on for every page shown here.
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.webViewClient = WebViewClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                mTitleView?.text = title
            }
        }
        mWebView.loadUrl(getUrl())
    }

    override fun onResume() {
        super.onResume()
        // The WebView's own work is resumed and paused together with the activity.
        mWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy; the WebView must not be used after this point.
        mWebView.destroy()
        super.onDestroy()
    }
}
