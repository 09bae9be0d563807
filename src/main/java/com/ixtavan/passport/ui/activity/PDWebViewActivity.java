/*
 * Shows a web page, such as the agreement and privacy links from login, in a WebView. The URL
 * comes from the "url" intent extra and the page title replaces the screen title, with each load
 * and client set also passed to the GrowingIO VdsAgent.
 */
package com.ixtavan.passport.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valdenix.ai.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PDWebViewActivity extends PDBaseActivity {
    private final static String TAG = "PDWebViewActivity";
    /**
     * Extra key shared by start, which writes the URL, and onCreate, which reads it.
     */
    private final static String KEY_URL = "url";
    private WebView webView;
    private String url;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, PDWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pd_activity_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, url stays null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_URL)) {
            url = getIntent().getExtras().getString(KEY_URL);
        }
        initView();
    }

    private void initView() {
        webView = findViewById(R.id.pd_activity_webview_wv);
        webView.loadUrl(url);
        // VdsAgent is given the same URL after the real load so the analytics SDK can track the
        // page.
        VdsAgent.loadUrl(webView, url);

        WebChromeClient chromeClient = new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // titleTv comes from the base activity layout; it shows the title once the page
                // reports one.
                titleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The Start and End hooks bracket the real progress callback for the analytics
                // SDK.
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };
        webView.setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient(webView, chromeClient);
    }
}
