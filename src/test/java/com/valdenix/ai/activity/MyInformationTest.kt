/*
 * Signs in against the server and opens the profile screen from the me tab. It then edits each row
 * through the app's own sub-screens and dialogs, checking both the row text and what the server
 * stored. ProfileSteps.Nav keeps the screen stack, so every open must be matched by a back once
 * the child has finished; otherwise the profile screen is never restarted and never gets its
 * result. The second test clears the nickname and expects the placeholder row text, an empty
 * server nickname and the me tab's default greeting.
 */
package com.valdenix.ai.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.valdenix.ai.R
import com.valdenix.ai.activity.ProfileSteps.click
import com.valdenix.ai.activity.ProfileSteps.clickText
import com.valdenix.ai.activity.ProfileSteps.dialog
import com.valdenix.ai.activity.ProfileSteps.row
import com.valdenix.ai.fragment.SelectGradeDialogFragment
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MyInformationTest : AppTest() {
    /**
     * Collects every WheelView under v in depth-first tree order; the area step relies on that
     * order to take the last wheel as the county wheel.
     */
    private fun wheels(v: View): List<WheelView> =
        if (v is WheelView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wheels(g.getChildAt(it)) } } ?: emptyList()

    /** Taps the item below the centre of [wheel], as a finger would. */
    private fun tapNext(wheel: WheelView) {
        // Half the height is the selected centre, and a fifth more lands on the next item below.
        // For example, a 200 px wheel is tapped at y = 100 + 40 = 140.
        val y = wheel.height / 2f + wheel.height / 5f
        val t = SystemClock.uptimeMillis()
        // Down and up share one point and are 50 ms apart, so the wheel reads a tap rather than a
        // drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.width / 2f, y, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.width / 2f, y, 0))
    }

    @Test
    fun editNicknameSignatureSexBirthdayGradeAndArea() {
        val main = ProfileSteps.signIn(server)
        val me = ProfileSteps.meTab(main)
        val nav = ProfileSteps.Nav(main)
        val info = nav.open(me.findViewById(R.id.tv_name)) as MyInformationActivity
        // The row shows the nickname loaded from the server, and waiting for it makes every later
        // edit start from the loaded profile.
        AppHarness.waitFor { row(info.window.decorView, R.id.rl_nick_name) == "用户0000" }

        val nick = nav.open(info.findViewById(R.id.rl_nick_name)) as NicknameActivity
        nick.findViewById<EditText>(R.id.et_nike_name).setText("小明同学")
        click(nick.saveButton)
        // The screen finishes only after the save has been answered, and nav.back() refuses a
        // screen that is not finishing.
        AppHarness.waitFor { nick.isFinishing }
        assertEquals("保存成功", ProfileSteps.toast())
        nav.back()

        val sign = nav.open(info.findViewById(R.id.rl_signature)) as SignatureActivity
        sign.findViewById<EditText>(R.id.et_signature).setText("天天向上")
        click(sign.saveButton)
        AppHarness.waitFor { sign.isFinishing }
        nav.back()
        val root = info.window.decorView
        AppHarness.waitFor { row(root, R.id.rl_nick_name) == "小明同学" && row(root, R.id.rl_signature) == "天天向上" }

        click(info.findViewById(R.id.rl_sex))
        // The sex choice is made in the latest Dialog shown; the second option reaches the server
        // as 2.
        clickText(dialog().window!!.decorView, "女")
        AppHarness.waitFor { row(root, R.id.rl_sex) == "女" }

        click(info.findViewById(R.id.rl_birthday))
        // Confirming the date picker untouched keeps its default, which the row shows as today's
        // ISO date.
        clickText(dialog().window!!.decorView, "确定")
        val today = LocalDate.now().toString()
        AppHarness.waitFor { row(root, R.id.rl_birthday) == today }

        click(info.findViewById(R.id.rl_grade))
        // The grade picker is a DialogFragment rather than a Dialog, so it is found by tag in the
        // activity's fragment manager.
        val grade = info.supportFragmentManager.findFragmentByTag("SelectGradeDialogFragment") as SelectGradeDialogFragment
        click(grade.requireView().findViewById(R.id.tv_middle_grade_2))
        AppHarness.waitFor { row(root, R.id.rl_grade) == "初二" }

        click(info.findViewById(R.id.rl_area))
        val picker = dialog().window!!.decorView
        // The wheels fill from loaded area data, and a tap before every wheel has an item would
        // have nothing to select.
        AppHarness.waitFor { wheels(picker).all { it.currentItem != null } }
        val county = wheels(picker).last()
        tapNext(county)
        // The screen redraws each frame, which moves the wheel.
        val frame = Canvas(Bitmap.createBitmap(picker.width, picker.height, Bitmap.Config.ARGB_8888))
        // Drawing into an off-screen canvas runs the wheel's scroll animation frame by frame, so
        // currentPosition reaches 1 only as frames are drawn.
        AppHarness.waitFor { picker.draw(frame); county.currentPosition == 1 }
        clickText(picker, "确定")
        AppHarness.waitFor { row(root, R.id.rl_area) == "北京市 北京市 西城区" }

        val user = ProfileSteps.user(server)
        // The server keeps the edits in its own forms: sex 2, grade 12 and the county's area code.
        assertEquals(listOf("小明同学", "天天向上", 2, today, 12, "110102"),
            listOf(user.nickname, user.signature, user.sex, user.birth, user.grade, user.areaCode))

        // A back press finishes the profile screen, which nav.back() requires before it resumes
        // the me screen.
        info.onBackPressed()
        nav.back()
        assertEquals("小明同学", me.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("天天向上", me.findViewById<TextView>(R.id.tv_signature).text.toString())
    }

    @Test
    fun nicknameLeftEmptyShowsPleaseFillIn() {
        val main = ProfileSteps.signIn(server)
        val me = ProfileSteps.meTab(main)
        val nav = ProfileSteps.Nav(main)
        val info = nav.open(me.findViewById(R.id.tv_name)) as MyInformationActivity
        val nick = nav.open(info.findViewById(R.id.rl_nick_name)) as NicknameActivity
        // The counter reads length/16, and the default nickname has 6 characters, so "6/16" means
        // the field has been loaded.
        AppHarness.waitFor { nick.findViewById<TextView>(R.id.tv_content_count_record).text == "6/16" }
        click(nick.findViewById(R.id.iv_clear))
        assertEquals("0/16", nick.findViewById<TextView>(R.id.tv_content_count_record).text.toString())
        click(nick.saveButton)
        AppHarness.waitFor { nick.isFinishing }
        nav.back()
        // An empty nickname is saved as is, and the row then shows the placeholder instead of a
        // blank.
        AppHarness.waitFor { row(info.window.decorView, R.id.rl_nick_name) == "请填写" }
        assertEquals("", ProfileSteps.user(server).nickname)
        info.onBackPressed()
        nav.back()
        assertEquals("Hi，小智", me.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
