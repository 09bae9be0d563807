/*
 * The first test binds a word-card device, checks the plan screen and its explanation screen,
 * moves the words-per-day wheel from 20 to 25 by a tap, and saves. The result must reach every
 * place that keeps it: the device's book and plan JSON, the local sync data, the home card and the
 * server's plan record. The second test writes a plan file through HandleHauseFile and reads it
 * back. It checks that units without words neither lose nor shift the words of later units.
 */
package com.valdenix.ai.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.garsavel.valdenix.HandleHauseFile
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import com.valdenix.ai.helper.LocalDataInfoManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.WordCardDevice
import java.io.File

/** An Ebbinghaus plan chosen on the wheel is set on the device, stored, pushed and shown on the home card. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SetPlanTest : DeviceJob() {
    @Test
    fun ebbinghausPlanIsSetOnTheDeviceAndShownOnHome() {
        val device = WordCardDevice().install()
        val main = bindByScan(device)
        val plan = openSetPlan(main)
        val texts = AppHarness.visibleTexts(plan.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("设置计划", "小学必会核心词", "7词")))
        plan.findViewById<View>(R.id.iv_memory_mode_explain).performClick()
        val explain = AppHarness.visibleTexts(AppHarness.follow(plan).window.decorView)
        assertTrue(explain.containsAll(listOf("记忆模式说明", "艾宾浩斯记忆模式", "快速记忆模式")))

        // a tap on the item under the selected one (20): 25 words a day
        val wheel = plan.findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_left)
        assertEquals("20词/每日", wheel.currentItem)
        // A fifth of the height below the centre lands on the next item, so the wheel moves one
        // step, from 20 to 25.
        val y = wheel.height / 2f + wheel.height / 5f
        val t = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.width / 2f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.width / 2f, y, 0))
        AppHarness.waitFor { wheel.currentItem == "25词/每日" }
        savePlan(plan, device)

        assertEquals("设置成功", toast())
        assertEquals("10001", device.planBook)
        // The plan JSON the device received keeps the daily word count under abs.wn.
        assertEquals(25, JSONObject(device.planJson!!).getJSONObject("abs").getInt("wn"))
        assertEquals(25, LocalDataInfoManager.instance.getSyncData()!!.abs.wn)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.card_study_plan_details).visibility)
        assertEquals("小学必会核心词", text(main, R.id.tv_book_name))
        assertEquals("0/7", text(main, R.id.tv_study_progress))
        AppHarness.waitFor { user().plans.isNotEmpty() }
        // The server keeps the book id as dictionaryId and the memory mode as absh_ joined with
        // the daily count.
        assertEquals(listOf("10001", "absh_25"), user().plans.values.single().let { listOf(it.dictionaryId, it.memoryMode) })
    }

    @Test
    fun planFileKeepsEachUnitsWordsAfterUnitsWithoutWords() {
        // Empty units sit both first and between filled ones, so any index drift would put a
        // unit's words under the wrong unit.
        val units = listOf("U0" to listOf(), "U1" to listOf("apple", "bag"), "U2" to listOf(), "U3" to listOf("cat"))
        val json = JSONObject().put("bookInfo", JSONObject().put("bookId", "10001").put("all", 3).put("bookName", "B"))
            .put("wordInfo", JSONArray(units.map { (unit, words) -> JSONObject().put("unit", unit).put("word", JSONArray(words)) }))
        val file = File(RuntimeEnvironment.getApplication().filesDir, "setPlan.bin").path
        HandleHauseFile.JsonHeadStrToJxwhause(file, json.toString(), 5)
        val read = JSONObject(HandleHauseFile.JxwhauseToJsonStr(file)).getJSONObject(HandleHauseFile.JXWHAUSE_BOOKINFO).getJSONArray("unitInfo")
        // Units come back in order under unitInfo, each with its words under wds, and the expected
        // list keeps the empty ones.
        assertEquals(units.map { it.second }, (0 until read.length()).map { read.getJSONObject(it).getJSONArray("wds").let { w -> (0 until w.length()).map(w::getString) } })
    }
}
