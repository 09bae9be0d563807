/*
 * Drives a full device sync through DeviceJob.studied, which binds a word-card device, sets a
 * plan, learns three words on it and waits for the home card to read 3/7. The test then checks the
 * sync toast, the study progress bar and that the server's only plan ends with those three words
 * learned.
 */
package com.valdenix.ai.fragment

import android.widget.ProgressBar
import com.valdenix.ai.R
import com.valdenix.ai.helper.DeviceJob
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.WordCardDevice

/** "Sync" on the home card downloads the study data from the device, shows the progress and pushes it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SyncStudyDataTest : DeviceJob() {
    @Test
    fun syncShowsTheWordsLearnedOnTheDeviceAndPushesThem() {
        val main = studied(WordCardDevice().install(), 3)
        assertEquals("同步完成", toast())
        assertEquals(3, main.findViewById<ProgressBar>(R.id.pb_study_progress).progress)
        AppHarness.waitFor { user().plans.values.singleOrNull()?.learnedNum == 3 }
        // The three words learned are the first three of the book.
        assertEquals(setOf("hello", "goodbye", "good morning"), user().plans.values.single().learnedWords)
    }
}
