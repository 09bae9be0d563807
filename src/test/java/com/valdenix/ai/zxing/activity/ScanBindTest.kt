/*
 * Binds a simulated word-card device by scanning its QR code and checks both ends. The device
 * holds the app's di, and the app remembers the device name and lists it under the user's devices.
 * The scan tip is off, and the main screen shows the guide, the device name and the sync button.
 */
package com.valdenix.ai.zxing.activity

import android.view.View
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.user.AppConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.WordCardDevice

/** Binding a word-card device by scanning the QR code on its screen (first-run bind tip → scanner). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ScanBindTest : DeviceJob() {
    @Test
    fun scanningTheDeviceQrCodeBindsIt() {
        val device = WordCardDevice().install()
        val main = bindByScan(device)

        assertEquals(AppConfigManager.instance.di, device.boundDi)
        assertEquals(device.name, LocalDataInfoManager.instance.preDeviceName)
        // The device list reaches the user record asynchronously, so the test waits until it holds
        // exactly this one name.
        AppHarness.waitFor { user().devices.keys.toList() == listOf(device.name) }
        assertFalse(AppConfigManager.instance.isShowScanDialog)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cl_guide).visibility)
        assertEquals("电子单词机", text(main, R.id.tv_device_name))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_sync).visibility)
        // the sync that follows the bind brought the battery level
        assertEquals(80, LocalDataInfoManager.instance.getElectricity(device.name))
    }
}
