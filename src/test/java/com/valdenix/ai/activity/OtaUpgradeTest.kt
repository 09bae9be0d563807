/*
 * Binds an installed word-card device, opens its detail screen and asks for a new version. The
 * offer dialog's release notes are checked, and confirming it runs the download and the transfer
 * until the device reports the new firmware. device.pump drives app and device together until its
 * condition holds or the time limit passes, so the assertions after it see the finished upgrade. A
 * sync then stores version 2 locally, after which a second check finds nothing newer.
 */
package com.valdenix.ai.activity

import android.view.View
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.helper.LocalDataInfoManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.WordCardDevice

/** A newer firmware is downloaded and sent to the device; once synced, the device counts as newest. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OtaUpgradeTest : DeviceJob() {
    @Test
    fun newerFirmwareIsInstalledOnTheDevice() {
        val device = WordCardDevice().install()
        val main = bindByScan(device)
        val detail = openDetail(main)
        detail.findViewById<View>(R.id.rl_check_new_version).performClick()
        val fragments = detail.supportFragmentManager
        AppHarness.waitFor { fragments.findFragmentByTag("OtaUpgradeDialogFragment")?.view?.isShown == true }
        val offer = fragments.findFragmentByTag("OtaUpgradeDialogFragment")!!.requireView()
        assertTrue(AppHarness.visibleTexts(offer).any { it.contains("修复已知问题") })
        offer.findViewById<View>(R.id.tv_sure).performClick()
        // Success needs both the toast and a quiet device, so no transfer is still in flight when
        // the firmware is compared.
        assertTrue(device.pump(30_000) { toast() == "升级成功" && device.quiet() })
        assertEquals("2", device.firmware)
        // The device must hold exactly the bytes the server keeps for version 2.
        assertArrayEquals(server.store().file("ota/firmware-2.ufw"), device.firmwareImage)
        assertFalse(fragments.findFragmentByTag("OtaDownloadDialogFragment")?.isAdded == true)

        // the next sync brings the new version: nothing newer is offered
        main.findViewById<View>(R.id.tv_sync).performClick()
        // The sync counts as done once the stored device version reads 2 and the device has gone
        // quiet.
        assertTrue(device.pump(20_000) { LocalDataInfoManager.instance.getCurrentDeviceVersion() == "2" && device.quiet() })
        Thread.sleep(1000) // a second tap within the fast-click window would be dropped
        detail.findViewById<View>(R.id.rl_check_new_version).performClick()
        AppHarness.waitFor { toast() == "当前已是最新版本" }
    }
}
