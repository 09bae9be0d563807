/*
 * Signs in without binding a device, dismisses the dialog shown after sign-in with its negative
 * button, and tries to save and sync a plan. The app must answer with the connect-failed dialog's
 * title, message and button. Confirming that dialog opens my devices, and the server must hold no
 * plan, so nothing was sent.
 */
package com.valdenix.ai.activity

import android.view.View
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.AppHarness

/** Without a connected device the plan is not sent; the connect-failed dialog leads to my devices. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SetPlanRefusedTest : DeviceJob() {
    @Test
    fun planWithoutConnectedDeviceShowsConnectFailed() {
        val main = signIn()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_negative).performClick()
        val plan = openSetPlan(main)
        plan.findViewById<View>(R.id.bt_save_and_async).performClick()
        AppHarness.waitFor { dialogTexts().isNotEmpty() }
        assertEquals(listOf("连接失败", "连接超时，请确认设备已开机并靠近手机", "我知道啦"), dialogTexts())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(AppHarness.follow(plan) is MyDeviceActivity)
        assertTrue(user().plans.isEmpty())
    }
}
