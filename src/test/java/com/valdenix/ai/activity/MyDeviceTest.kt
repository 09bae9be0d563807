/*
 * Drives the device screens end to end. A word-card device is installed and bound through a scan,
 * then my devices is opened, and its list must show the header, the device name and the connected
 * label, with the battery icon shown on the first row. Clicking that row starts the detail screen,
 * which AppHarness.follow brings up so its texts can be read, including the 80% battery and the
 * device's own name.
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
import standin.AppHarness
import standin.WordCardDevice

/** My devices lists the bound device (connected, battery) and its details. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MyDeviceTest : DeviceJob() {
    @Test
    fun boundDeviceIsListedWithItsDetails() {
        val device = WordCardDevice().install()
        val (devices, list) = openMyDevices(bindByScan(device))
        assertEquals(listOf("已连接设备", "电子单词机", "已连接"), AppHarness.visibleTexts(list))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<View>(R.id.iv_electricity).isShown)

        row.performClick()
        val detail = AppHarness.visibleTexts(AppHarness.follow(devices).window.decorView)
        assertTrue(detail.toString(), detail.containsAll(listOf("设备详情", "已连接", "电子单词机", "80%", device.name)))
    }
}
