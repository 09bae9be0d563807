/*
 * Studies two words on a device, opens the plan from the home card, switches it to quick mode and
 * saves. It then checks the plan written to the device, the local sync data and the server's copy.
 */
package com.valdenix.ai.activity

import android.view.View
import android.widget.CheckBox
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.helper.LocalDataInfoManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.WordCardDevice

/** "Change plan" on the home card opens the stored plan and replaces it with a quick review. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ChangePlanTest : DeviceJob() {
    @Test
    fun ebbinghausPlanIsChangedToQuickReview() {
        val device = WordCardDevice().install()
        val main = studied(device, 2)
        main.findViewById<View>(R.id.tv_change_plan).performClick()
        val plan = AppHarness.follow(main) as SetPlanActivity
        assertTrue(AppHarness.visibleTexts(plan.window.decorView).containsAll(listOf("修改计划", "2/7")))
        assertTrue(plan.findViewById<CheckBox>(R.id.cb_ebbinghaus_mode).isChecked)
        // Before the switch, the stored ebbinghaus plan shows: its box is ticked and its wheel
        // sits on the daily amount.
        assertEquals("20词/每日", plan.findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_left).currentItem)

        plan.findViewById<View>(R.id.cb_quick_mode).performClick()
        assertEquals("全书速览", plan.findViewById<WheelView>(R.id.wheel_quick_plan_left).currentItem)
        assertEquals("英中", plan.findViewById<WheelView>(R.id.wheel_quick_plan_right).currentItem)
        savePlan(plan, device)
        assertEquals("设置成功", toast())
        val set = JSONObject(device.planJson!!)
        val qsc = set.getJSONObject("qsc")
        // The device's plan turns quick review on (qsc.en 1, uRa "a", st "ec") and sets the other
        // mode's abs.en to 0.
        assertEquals(listOf(1, "a", "ec", 0), listOf(qsc.getInt("en"), qsc.getString("uRa"), qsc.getString("st"), set.getJSONObject("abs").getInt("en")))
        assertEquals(1, LocalDataInfoManager.instance.getSyncData()!!.qsc.en)
        // The server's memoryMode joins uRa and st with an underscore, so "a" and "ec" give
        // "a_ec". The value is polled rather than read once.
        AppHarness.waitFor { user().plans.values.lastOrNull()?.memoryMode == "a_ec" }
    }
}
