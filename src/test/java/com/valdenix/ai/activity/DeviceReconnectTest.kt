/*
 * One bound device goes through three states. First it drops while home is open and comes back
 * when the app is launched again. Then it drops on the my-devices list, where a refused Bluetooth
 * permission blocks the first tap and a granted one lets the second tap connect. Last, after a
 * logout and a sign-in with another number, the device must stay unconnected and the local device
 * data empty.
 */
package com.valdenix.ai.activity

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import com.ixtavan.passport.PassportSteps.next
import com.ixtavan.passport.PassportSteps.openSettings
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.AppHarness
import standin.WordCardDevice

/** A bound device that dropped the link is connected again, automatically on start and by hand (not with the permission refused, nor for another user after a logout). */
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
        // The new MainActivity is pumped until the link is up, its sync view is shown and
        // device.quiet() holds.
        assertTrue(device.pump(20_000) { device.connected && main.findViewById<View>(R.id.tv_sync).isShown && device.quiet() })
        assertEquals("电子单词机", text(main, R.id.tv_device_name))

        // my devices: the link drops, the row offers "connect", a tap connects again
        val (devices, list) = openMyDevices(main)
        device.pump()
        device.disconnect()
        device.pump()
        // Texts in list order: the notice that nothing is connected, the unconnected header, the
        // device's name and its connect label.
        assertEquals(listOf("当前没有已连接的设备，请打开设备并靠近手机", "未连接设备", "电子单词机", "连接"), AppHarness.visibleTexts(list))
        // the Bluetooth permission asked for is refused: no connect
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_disconnect).performClick()
        val asked = shadowOf(devices).lastRequestedPermission
        // The permission request is answered by hand: every permission it asked for comes back
        // PERMISSION_DENIED, in an array sized to match.
        devices.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Drops any activity started meanwhile, so later steps do not pick it up.
        shadowOf(app).clearNextStartedActivities()
        device.pump()
        // The !! requires the connect dialog to have been made; it must exist but not be showing.
        assertFalse(device.connected || devices.mConnectDialog!!.isShowing)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_disconnect).performClick()
        // Once connected, the list's first text becomes the connected header.
        assertTrue(device.pump(20_000) { AppHarness.visibleTexts(list).firstOrNull() == "已连接设备" })
        assertTrue(device.connected)

        // after a logout, another user signing in is not connected to the device bound before
        val settings = openSettings(main)
        settings.findViewById<View>(R.id.tv_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        device.disconnect()
        device.pump()
        // A different number signs in on the screen the logout started, which next() takes.
        AppHarness.signIn(server, next(), "13800000023")
        device.pump()
        assertFalse(device.connected)
        // The local device data is expected to be an empty map, not null.
        assertEquals(emptyMap<String, Any>(), LocalDataInfoManager.instance.allDeviceData)
    }
}
