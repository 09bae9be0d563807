/*
 * Checks that analytics reach GrowingIO and Bugly for the signed-in user, by reading the lines the
 * app logs under the GrowingIO tag through ShadowLog. The single test signs in, taps the first
 * recommended book on the home list and then picks a sex on the profile screen. After each step it
 * matches exactly one logged event that carries the user id.
 */
package com.valdenix.ai.analytics

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.bugly.crashreport.CrashReport
import com.valdenix.ai.R
import com.valdenix.ai.activity.GtWordsListActivity
import com.valdenix.ai.activity.MyInformationActivity
import com.valdenix.ai.fragment.MeFragment
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.widget.BottomNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AnalyticsManagerTest : AppTest() {
    /**
     * Messages logged under the GrowingIO tag that start with prefix, in logging order; a prefix
     * such as "track gtzn_book_detail" selects one kind of event.
     */
    private fun growingIO(prefix: String) = ShadowLog.getLogsForTag("GrowingIO").map { it.msg }.filter { it.startsWith(prefix) }

    /** Opening a recommended book and choosing a sex reach GrowingIO for the signed-in user; Bugly has the user. */
    @Test
    fun bookOpenAndProfileChangeReachGrowingIOAndBuglyKnowsTheUser() {
        val main = AppHarness.signIn(server, AppHarness.launch()) as MainActivity
        val userId = AuthManager.instance.userId
        // Signing in must already have handed the user id to Bugly's CrashReport.
        assertEquals(userId, CrashReport.getUserId())

        val list = main.findViewById<RecyclerView>(R.id.rv_card_view)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        AppHarness.waitFor { adapter.data.isNotEmpty() }
        // The first book row sits after the header views, so its adapter position is
        // headerLayoutCount.
        val position = adapter.headerLayoutCount
        // Scrolling first gives the row a view holder, and waitFor lets the layout pass run before
        // it is clicked.
        list.scrollToPosition(position)
        AppHarness.waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Only the started intent is checked; the word-list activity itself is not run.
        assertEquals(GtWordsListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        val track = growingIO("track gtzn_book_detail").single()
        // The event's JSON carries the book name, and the line ends with the user id.
        assertTrue(track, track.contains("\"gtzn_book_name\":\"小学必会核心词\"") && track.endsWith("userId=$userId"))

        // Child 1 of the bottom bar switches to the Me tab.
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).getChildAt(1).performClick()
        AppHarness.waitFor { main.supportFragmentManager.fragments.any { it is MeFragment && it.isResumed } }
        main.findViewById<TextView>(R.id.tv_name).performClick()
        val info = AppHarness.follow(main)
        assertTrue(info is MyInformationActivity)
        info.findViewById<ViewGroup>(R.id.rl_sex).performClick()
        val items = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_items)
        (0 until items.childCount).map { items.getChildAt(it) as TextView }.single { it.text == "男" }.performClick()
        // The people variable is logged only after the choice is handled, so it is awaited before
        // being matched.
        AppHarness.waitFor { growingIO("setPeopleVariable").isNotEmpty() }
        assertEquals("setPeopleVariable {\"gtzn_UserSex\":\"男\"} userId=$userId", growingIO("setPeopleVariable").single())
    }
}
