/*
 * Opens the scanner from the main screen's scan icon, feeds it QR content and checks the refusals.
 * Content without a device name gets a scan-failed dialog while the scanner stays open. A name
 * that no device in range answers to ends in a connect-failed dialog, with no device name saved
 * and no device listed.
 */
package com.valdenix.ai.zxing.activity

import android.view.View
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.helper.LocalDataInfoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.WordCardDevice

/** Refused steps the scan screen handles: a QR code without a device name, a device that does not answer. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ScanRefusedTest : DeviceJob() {
    private fun scan(content: String): CaptureActivity {
        val main = signIn()
        main.findViewById<View>(R.id.iv_scan).performClick()
        val capture = AppHarness.follow(main) as CaptureActivity
        showQr(capture, content)
        return capture
    }

    @Test
    fun qrCodeWithoutDeviceNameShowsScanFailed() {
        val capture = scan("""{"apkIsbn":"gtdcj","series":"0001"}""")
        AppHarness.waitFor { dialogTexts().firstOrNull() == "扫描失败" }
        assertEquals(listOf("扫描失败", "该二维码不正确，请扫描电子单词机屏幕上的二维码", "我知道啦"), dialogTexts())
        assertFalse(capture.isFinishing)
    }

    @Test
    fun deviceThatDoesNotAnswerShowsConnectFailed() {
        // This device is built but never installed, so nothing in the scan answers to its name;
        // hence the longer 20-second wait.
        scan(WordCardDevice("WordCard-0404").qrContent())
        AppHarness.waitFor(20_000) { dialogTexts().firstOrNull() == "连接失败" }
        assertEquals("", LocalDataInfoManager.instance.preDeviceName)
        assertTrue(user().devices.isEmpty())
    }
}
