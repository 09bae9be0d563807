/*
 * Studies two words, opens the plan and deletes it through the confirmation dialog. It then checks
 * the device's plan file, the local sync data and the home card.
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

/** The plan is deleted on the device and here after a confirmation that names the words learned. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DeletePlanTest : DeviceJob() {
    @Test
    fun planIsDeletedAfterConfirmation() {
        val device = WordCardDevice().install()
        val main = studied(device, 2)
        main.findViewById<View>(R.id.tv_change_plan).performClick()
        val plan = AppHarness.follow(main) as SetPlanActivity
        plan.mDeleteBt.performClick()
        // The 2 in the message is the count of words passed to studied above.
        assertEquals(listOf("确定删除该计划？", "你已学习了该计划的2个单词，删除后将同步删除设备上的内容，且无法撤销。", "取消", "确定"), dialogTexts())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        // Pumps until the plan screen is finishing and device.quiet() holds, within the 20_000
        // limit, before the device's file is checked.
        assertTrue(device.pump(20_000) { plan.isFinishing && device.quiet() })
        assertEquals("删除成功", toast())
        assertNull(device.planFile)
        assertNull(LocalDataInfoManager.instance.getSyncData())
        // With the plan gone, home falls back to the default plan card.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.card_study_plan_default).visibility)
    }
}
