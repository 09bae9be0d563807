package com.valdenix.ai.activity

import android.view.View
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.WordCardDevice

/** Job 23: a bound device that dropped the link is connected again, automatically on start and by hand. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DeviceReconnectTest : DeviceJob() {
    @Test
    fun boundDeviceReconnectsOnStartAndFromTheList() {
        val device = WordCardDevice().install()
        val first = bindByScan(device)
        device.disconnect()
        device.pump()
        assertEquals("设备未连接", text(first, R.id.tv_device_name))
        assertEquals(View.GONE, first.findViewById<View>(R.id.tv_sync).visibility)

        // the app started again from the launcher connects to the device bound before
        val main = AppHarness.launch() as MainActivity
        assertTrue(device.pump(20_000) { device.connected && main.findViewById<View>(R.id.tv_sync).isShown && device.quiet() })
        assertEquals("电子单词机", text(main, R.id.tv_device_name))

        // my devices: the link drops, the row offers "connect", a tap connects again
        val list = openMyDevices(main).second
        device.pump()
        device.disconnect()
        device.pump()
        assertEquals(listOf("当前没有已连接的设备，请打开设备并靠近手机", "未连接设备", "电子单词机", "连接"), AppHarness.visibleTexts(list))
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_disconnect).performClick()
        assertTrue(device.pump(20_000) { AppHarness.visibleTexts(list).firstOrNull() == "已连接设备" })
        assertTrue(device.connected)
    }
}
