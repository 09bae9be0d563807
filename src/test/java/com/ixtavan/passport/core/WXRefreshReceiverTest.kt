/*
 * Checks that a refresh broadcast from WeChat makes the app send WeChat its registration again.
 * The test installs a fake WeChat package carrying the signature that the SDK compares against, so
 * the SDK treats WeChat as present. It then sends the refresh action and drains the main looper so
 * the receiver runs. Finally it finds the single register broadcast and checks the registration
 * URI and the package it names.
 */
package com.ixtavan.passport.core

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WXRefreshReceiverTest : AppTest() {
    /** WeChat's refresh broadcast makes the app register its WeChat app id with WeChat again. */
    @Test
    fun wechatRefreshBroadcastRegistersTheAppIdAgain() {
        val app = RuntimeEnvironment.getApplication()
        // WeChat installed, signed as the real SDK checks.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        // The package must carry the SDK's own expected signature, read by reflection above;
        // without it the SDK would reject WeChat as missing and send nothing.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        val register = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER"
        // Baseline: no register broadcast exists yet, so the one found later can only come from
        // the refresh.
        assertEquals(0, shadowOf(app).broadcastIntents.count { it.action == register })

        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        // The broadcast is delivered on the main looper, so it must be drained before the recorded
        // broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Using single also fails the test if the refresh produces more than one register
        // broadcast.
        val sent = shadowOf(app).broadcastIntents.single { it.action == register }
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", sent.getStringExtra("_mmessage_content"))
        assertEquals(app.packageName, sent.getStringExtra("_mmessage_appPackage"))
    }
}
