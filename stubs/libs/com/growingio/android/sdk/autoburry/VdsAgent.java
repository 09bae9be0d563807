// Stand-in for the GrowingIO SDK (not served here): the auto-tracking hooks the app calls after each
// click, dialog, toast, fragment or web view action. The action itself has already happened, and
// auto-tracking is not collected here, so every hook passes through.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Toast;

/**
 * Each hook has an empty body and returns at once, unlike GrowingIO, whose hooks record the named
 * click, dialog, toast, fragment or web view action as an auto-tracked event. These calls log
 * nothing either, unlike the GrowingIO class stub, which logs its calls.
 */
public class VdsAgent {
    public static void onClick(Object listener, View view) {
    }

    public static void lambdaOnClick(View view) {
    }

    public static void onCheckedChanged(Object listener, CompoundButton button, boolean isChecked) {
    }

    public static void lambdaOnCheckedChangedCompoundButton(CompoundButton button, boolean isChecked) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialogFragment(Object dialogFragment, Object fragmentManager, String tag) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    public static void onFragmentShow(Object transaction, Object fragment, Object result) {
    }

    public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, Object result) {
    }

    public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, String tag,
                                                Object result) {
    }

    public static void onFragmentTransactionReplace(Object transaction, int containerId, Object fragment, Object result) {
    }

    public static void onFragmentTransactionReplace(Object transaction, int containerId, Object fragment, String tag,
                                                    Object result) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void setWebChromeClient(Object webView, WebChromeClient client) {
    }

    public static void onProgressChangedStart(WebView view, int newProgress) {
    }

    public static void onProgressChangedEnd(WebView view, int newProgress) {
    }
}
