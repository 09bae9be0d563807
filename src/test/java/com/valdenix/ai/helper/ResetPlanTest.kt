/*
 * Restarts the study plan over the device link and checks three things: the device's learned count
 * drops to 0, the device keeps exactly the plan JSON it was sent, and a later sync from the main
 * screen shows 0/7. Each step pumps the main looper until the device and the looper are quiet.
 */
package com.valdenix.ai.helper

import android.view.View
import com.google.gson.Gson
import com.valdenix.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.WordCardDevice

/** Nothing in the app reaches it: DeviceHelper.reStudyPlan restarts the plan on the device. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ResetPlanTest : DeviceJob() {
    @Test
    fun planRestartsOnTheDevice() {
        val device = WordCardDevice().install()
        val main = studied(device, 3)
        val plan = LocalDataInfoManager.instance.getSyncData()!!

        DeviceHelper.reStudyPlan(plan)
        assertTrue(device.pump(10_000) { device.learned() == 0 && device.quiet() })
        // Gson serialises the same SyncData object that was passed to reStudyPlan, so equality
        // shows the device stored the JSON the restart carried.
        assertEquals(Gson().toJson(plan), device.planJson)
        Thread.sleep(1000) // a second tap within the fast-click window would be dropped
        main.findViewById<View>(R.id.tv_sync).performClick()
        assertTrue(device.pump(20_000) { text(main, R.id.tv_study_progress) == "0/7" && device.quiet() })
    }
}
