/*
 * Robolectric tests that drive the word-list screens from the home screen: a recommended book, a
 * self-built book and a textbook reached through the stage catalogue, a word's detail and its
 * pronunciation, the learned and not-learned split of the study details, and the retry of a
 * word-detail batch that failed once. Each test seeds the server from AppTest or the app's
 * singletons (WordsHeaderManager, LocalDataInfoManager, DeviceHelper) and then launches an
 * activity. It follows every started screen with BookSteps.next and checks visible texts with
 * await. Pronunciation is observed through ShadowMediaPlayer hooks that record data sources and
 * created players.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import com.garsavel.valdenix.bean.DownloadBean
import com.valdenix.ai.R
import com.valdenix.ai.activity.BookSteps.await
import com.valdenix.ai.activity.BookSteps.clickText
import com.valdenix.ai.activity.BookSteps.next
import com.valdenix.ai.activity.BookSteps.texts
import com.valdenix.ai.common.WordsHeaderManager
import com.valdenix.ai.helper.Abs
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.helper.LocalData
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.helper.SyncData
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.vo.DictionaryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WordListsTest : AppTest() {
    /** A textbook's words (content API), a recommended book's and a self-built book's (main API header, content details). */
    @Test
    fun wordsOfTextbookRecommendedAndSelfBuiltBooks() {
        BookSteps.signedIn(server)
        BookSteps.selfBuiltBook("我的词书一", "water", "friend")
        // The self-built book is created after sign-in and before this launch, so the home screen
        // launched here loads it along with the main API's other books.
        val main = AppHarness.launch()

        clickText(main, "小学必会核心词")
        // next returns the activity that main started; the cast fails the test if tapping the
        // title opened some other screen.
        val recommended = next(main) as GtWordsListActivity
        // The phonetic line must match exactly, including the three spaces between the two
        // accents.
        await(recommended, "小学必会核心词", "hello", "你好", "英[həˈləʊ]   美[həˈloʊ]", "good morning", "banana", "设置计划")
        recommended.finish()

        clickText(main, "我的词书一")
        val selfBuilt = next(main) as SelfBuildWordsListActivity
        await(selfBuilt, "我的词书一", "water", "friend", "管理")
        selfBuilt.finish()

        // tv_view_more opens the catalogue; the stage tab and then the volume are chosen by their
        // visible text, and each is awaited first because clickText needs that text on screen.
        BookSteps.click(main.findViewById(R.id.tv_view_more))
        val select = next(main)
        await(select, "初中")
        clickText(select, "初中")
        await(select, "七年级上册")
        clickText(select, "七年级上册")
        val textbook = next(select) as WordsListActivity
        // The textbook list shows a paraphrase such as "n. 学生" beside each word, not only the
        // words.
        await(textbook, "七年级上册", "student", "n. 学生", "friend", "family", "water", "happy", "morning")
    }

    /** A word's detail (paraphrase of the list's stage, phonetics, memory method, example) and its pronunciation. */
    @Test
    fun wordDetailAndPronunciation() {
        // Every data source handed to a MediaPlayer is recorded here; the provider gives each a
        // 500 ms duration and no preparation delay, so playback can complete.
        val played = mutableListOf<DataSource>()
        ShadowMediaPlayer.setMediaInfoProvider { source: DataSource ->
            played.add(source); ShadowMediaPlayer.MediaInfo(500, 0)
        }
        val main = BookSteps.signedIn(server)
        clickText(main, "小学必会核心词")
        val list = next(main)
        await(list, "apple")
        clickText(list, "apple")
        val detail = next(list) as WordDetailActivity
        await(detail, "apple", "英[ˈæpl]", "美[ˈæpl]", "苹果")
        val all = texts(detail).joinToString("\n")
        // Labels and values sit in separate text views, so the joined texts have a newline after
        // each colon; if the check fails, the message prints the whole joined text.
        assertTrue(all, all.contains("记忆编码：\napp + le") && all.contains("短语：\napple tree 苹果树") && all.contains("I like apples."))

        // The US horn must play the usaPhoneticUrl of the word's detail on the server; waitFor
        // gives the player time to be created and given its source.
        BookSteps.click(detail.findViewById<ImageView>(R.id.iv_usa_phonetic_horn))
        AppHarness.waitFor { played.isNotEmpty() }
        // single() also fails if the tap set more than one data source.
        assertEquals(DataSource.toDataSource(server.content().detail("apple")!!["usaPhoneticUrl"] as String), played.single())
    }

    /** The cover of the current plan opens its learned and not-learned words (abs mode: t == 2 counts as learned). */
    @Test
    fun studyDetailsSplitLearnedFromNotLearned() {
        BookSteps.signedIn(server)
        val device = "WordCard-0001"
        // Study state as a stored sync would leave it: book 10001 has seven header words, and the
        // device download marks hello and goodbye with t = 2 and cat with t = 1.
        WordsHeaderManager.getInstance().addWordsHeader("10001", arrayListOf("hello", "goodbye", "good morning", "cat", "dog", "apple", "banana"))
        LocalDataInfoManager.getInstance().allDeviceData = linkedMapOf(device to LocalData(
            syncData = SyncData("10001", Abs(1, 5)),
            dictionaryData = DictionaryData(showName = "小学必会核心词", bookId = 10001, wordCount = 7, stage = "小学", bookType = 1),
            deviceDetails = DownloadBean().apply {
                details = DownloadBean.Details().apply { bookid = "10001"; all = 7 }
                // In abs mode only t == 2 counts as learned, so hello and goodbye are learned and
                // cat is not, which gives 2 of 7.
                words = listOf("hello" to 2, "goodbye" to 2, "cat" to 1).map { (k, t) -> DownloadBean.Word().also { it.k = k; it.t = t } }
            }))
        // preDeviceName picks which stored device's plan the home card shows.
        LocalDataInfoManager.getInstance().preDeviceName = device
        val main = AppHarness.launch() as MainActivity
        // The state a device login leaves (the word-card device is not connected in this test).
        DeviceHelper.isDeviceLogin = true
        DeviceHelper.currentDeviceName = device
        // 2/7 is the two learned words over the book's seven.
        await(main, "小学必会核心词", "2/7")

        BookSteps.click(main.findViewById(R.id.iv_book_bg))
        val study = next(main) as StudyDetailActivity
        await(study, "已学习", "未学习", "hello", "goodbye")
        // cat has t = 1, so it must stay out of the learned tab.
        assertFalse(texts(study).contains("cat"))
        clickText(study, "未学习")
        // The not-learned tab lists the header words outside the learned ones, cat included.
        await(study, "cat", "good morning", "dog", "apple", "banana")
        clickText(study, "cat")
        // Tapping a not-learned word opens its detail with its paraphrase.
        await(next(study), "cat", "猫")
    }

    /** 20 words (15 with details) fill a first batch of word details, "student" comes in the second. */
    private val longBook = listOf("hello", "goodbye", "school", "teacher", "pen", "book", "cat", "dog", "apple", "banana",
        "friend", "water", "happy", "family", "morning") + (1..5).map { "word$it" } + "student"

    /** A batch of word details that failed once comes on retry, in a book's word list. */
    @Test
    fun failedWordBatchComesOnRetry() {
        val main = BookSteps.signedIn(server)
        val id = BookSteps.selfBuiltBook("长词书", *longBook.toTypedArray())
        // The content API fails once for the batch holding student; the twenty words before it
        // fill the first batch, so student opens the second.
        server.content().failOnce.add("student")
        // The list is started directly with the self-built book's id and its word count rather
        // than reached from the home screen.
        GtWordsListActivity.start(main, "小学", DictionaryData(showName = "长词书", bookId = id, wordCount = longBook.size))
        val list = next(main)
        // The first batch shows (hello), while the failed batch leaves the retry row.
        await(list, "hello", "加载失败，点击重试")
        clickText(list, "加载失败，点击重试")
        // The retry asks for the batch again, and this time it must bring student.
        await(list, "student")
    }

    /** A batch of word details that failed once comes on retry, in the study details. */
    @Test
    fun failedStudyWordBatchComesOnRetry() {
        // No sign-in here: the study details read everything from the header, the stored device
        // data and the current device name set just below.
        WordsHeaderManager.getInstance().addWordsHeader("10001", ArrayList(longBook))
        LocalDataInfoManager.getInstance().allDeviceData = linkedMapOf("WordCard-0001" to LocalData(
            syncData = SyncData("10001", Abs(1, 5)), dictionaryData = DictionaryData(showName = "小学必会核心词", bookId = 10001, stage = "小学")))
        DeviceHelper.currentDeviceName = "WordCard-0001"
        server.content().failOnce.add("student")
        // AppHarness.start opens the screen with a bare intent, so it gets no book from extras.
        val study = AppHarness.start(Intent(RuntimeEnvironment.getApplication(), StudyDetailActivity::class.java))
        clickText(study, "未学习")
        await(study, "hello", "加载失败，点击重试")
        clickText(study, "加载失败，点击重试")
        await(study, "student")
    }

    /** The player of a word's pronunciation is released once it has played. */
    @Test
    fun pronunciationPlayerReleasedAfterPlaying() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        // The shadow of every player created is kept so its state can be checked after playback.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val main = BookSteps.signedIn(server)
        clickText(main, "小学必会核心词")
        val list = next(main)
        clickText(list, "apple")
        val detail = next(list) as WordDetailActivity
        await(detail, "apple", "苹果")
        BookSteps.click(detail.findViewById<ImageView>(R.id.iv_usa_phonetic_horn))
        // Passes once a player that was given a data source reaches END, the state a released
        // player is in.
        AppHarness.waitFor { players.any { it.dataSource != null && it.state == ShadowMediaPlayer.State.END } }
    }

    /** The study details made again by the system (a configuration change) list the words again. */
    @Test
    fun studyDetailsAfterRecreation() {
        WordsHeaderManager.getInstance().addWordsHeader("10001", arrayListOf("hello", "cat", "dog"))
        LocalDataInfoManager.getInstance().allDeviceData = linkedMapOf("WordCard-0001" to LocalData(
            syncData = SyncData("10001", Abs(1, 5)), dictionaryData = DictionaryData(showName = "小学必会核心词", bookId = 10001, stage = "小学")))
        DeviceHelper.currentDeviceName = "WordCard-0001"
        val study = AppHarness.start(Intent(RuntimeEnvironment.getApplication(), StudyDetailActivity::class.java))
        clickText(study, "未学习")
        await(study, "hello", "cat", "dog")
        // recreate() builds a new activity instance, and idling the main looper runs its
        // lifecycle.
        study.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // study still refers to the old instance, so the new one is read from the shadow's private
        // controller field.
        await(ReflectionHelpers.getField<ActivityController<*>>(shadowOf(study), "controller").get() as Activity, "hello", "cat", "dog")
    }
}
