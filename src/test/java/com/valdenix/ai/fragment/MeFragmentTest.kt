/*
 * Checks the Me tab against the main API's record of the user: name, signature, the words learned
 * summed over the user's plans, and the number of learning days. The record is edited after
 * sign-in and before the tab opens.
 */
package com.valdenix.ai.fragment

import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.activity.ProfileSteps
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest
import standin.MainApi

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MeFragmentTest : AppTest() {
    @Test
    fun meTabShowsProfileAndStudyStats() {
        val main = ProfileSteps.signIn(server)
        val user = ProfileSteps.user(server)
        user.signature = "每天十个词"
        // Two plans synced from the device on two days.
        user.plans["dev1/1"] = MainApi.Plan().apply { learnedNum = 12 }
        // The tab's word count is the sum of learnedNum over the plans, 12 + 5 = 17.
        user.plans["dev1/2"] = MainApi.Plan().apply { learnedNum = 5 }
        // Two entries in learnDays make the days count 2.
        user.learnDays.addAll(listOf("2024-05-01", "2024-05-02"))

        val me = ProfileSteps.meTab(main)
        // The stats are awaited first; the other fields are read only once the count has arrived.
        AppHarness.waitFor { me.findViewById<TextView>(R.id.tv_word_count).text == "17" }
        assertEquals("用户0000", me.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("每天十个词", me.findViewById<TextView>(R.id.tv_signature).text.toString())
        assertEquals("2", me.findViewById<TextView>(R.id.tv_days).text.toString())
    }
}
