/*
 * Walks from home to my devices, then to the first row's detail, then to the rename screen, each
 * reached with follow from the one before. The rename screen counts the name's characters against
 * a limit of 16.
 */
package com.valdenix.ai.activity

import android.widget.EditText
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

/** A device gets a new nickname (an empty one is refused), shown on its detail, the list and home. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DeviceNameTest : DeviceJob() {
    @Test
    fun renamedDeviceShowsItsNewNickname() {
        val device = WordCardDevice().install()
        val main = bindByScan(device)
        val (devices, list) = openMyDevices(main)
        // Row 0 holds the only bound device.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppHarness.follow(devices) as DeviceDetailActivity
        detail.findViewById<android.view.View>(R.id.rl_device_rename).performClick()
        val rename = AppHarness.follow(detail) as DeviceNameActivity
        // The counter shows the filled-in name's length against 16, so a five-character name gives
        // 5/16.
        assertEquals("5/16", text(rename, R.id.tv_content_count_record))

        rename.findViewById<android.view.View>(R.id.iv_clear).performClick()
        rename.saveButton.performClick()
        AppHarness.waitFor { toast() == "请设置设备名称" }
        assertFalse(rename.isFinishing)

        rename.findViewById<EditText>(R.id.et_device_name).setText("小明的单词机")
        // The six-character nickname gives 6/16; the counter follows setText with no save.
        assertEquals("6/16", text(rename, R.id.tv_content_count_record))
        Thread.sleep(1000) // a second tap within the fast-click window would be dropped
        rename.saveButton.performClick()
        AppHarness.waitFor { rename.isFinishing }
        // The nickname is stored under device.name, the device's own name.
        assertEquals("小明的单词机", LocalDataInfoManager.instance.getDeviceNikeName(device.name))
        assertTrue(AppHarness.visibleTexts(detail.window.decorView).contains("小明的单词机"))
        // The list is polled, while the detail screen and home are read at once.
        AppHarness.waitFor { AppHarness.visibleTexts(list).contains("小明的单词机") }
        assertEquals("小明的单词机", text(main, R.id.tv_device_name))
    }
}
