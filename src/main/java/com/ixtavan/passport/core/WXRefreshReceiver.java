/*
 * Re-registers the configured WeChat app id with BJPassport's WeChat API whenever its broadcast
 * arrives.
 */
package com.ixtavan.passport.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class WXRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        // Any exception, such as one from BJPassport not yet being set up, is only logged at
        // verbose level and the broadcast is dropped.
        try {
            BJPassport.getInstance().getWXApi().registerApp(BJPassport.getInstance().getPassportBuilder().getWxAppId());
        } catch (Exception e) {
            Log.v("BJPassport", "在App未初始化SDK前收到微信的注册通知，忽略");
        }
    }
}
