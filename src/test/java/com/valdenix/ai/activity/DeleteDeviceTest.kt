/*
 * Binds a device by scan, opens its detail and confirms the deletion. The device's binding, the
 * local device records, the saved device name and the server's device list must then all be empty,
 * and home must show the default plan card.
 */
package com.valdenix.ai.activity

import android.view.View
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.helper.LocalDataInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.AppHarness
import standin.WordCardDevice

/** Deleting the connected device unbinds it on the device and the server and forgets it here. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DeleteDeviceTest : DeviceJob() {
    @Test
    fun deletedDeviceIsUnboundAndForgotten() {
        val device = WordCardDevice().install()
        val main = bindByScan(device)
        val detail = openDetail(main)
        detail.findViewById<View>(R.id.tv_delete_device).performClick()
        // The confirmation dialog's texts in screen order, with its two buttons last.
        assertEquals(listOf("确认删除设备？", "删除设备后会清空设备上所有学习内容", "取消", "确认"), dialogTexts())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        // Pumps the device link until the detail screen is finishing and device.quiet() holds,
        // within pump's 20_000 limit.
        assertTrue(device.pump(20_000) { detail.isFinishing && device.quiet() })
        assertEquals("删除成功", toast())
        assertNull(device.boundDi)
        assertTrue(LocalDataInfoManager.instance.allDeviceData.isEmpty())
        assertEquals("", LocalDataInfoManager.instance.preDeviceName)
        AppHarness.waitFor { user().devices.isEmpty() }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.card_study_plan_default).visibility)
    }
}
