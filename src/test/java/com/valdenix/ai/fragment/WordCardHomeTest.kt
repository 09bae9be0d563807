/*
 * Tests the home word card and the book catalogue: the books and plan card on the home screen, the
 * catalogue's tabs and a stage's publisher picker. It also checks that content stays right after a
 * row is bound again, after a page's view is remade and after the catalogue is recreated. Most
 * tests sign in and read visible texts through BookSteps. One binds GtDictionaryAdapter directly,
 * with no screen.
 */
package com.valdenix.ai.fragment

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garsavel.valdenix.bean.DownloadBean
import com.valdenix.ai.R
import com.valdenix.ai.activity.BookSteps
import com.valdenix.ai.activity.BookSteps.await
import com.valdenix.ai.activity.BookSteps.clickText
import com.valdenix.ai.activity.BookSteps.next
import com.valdenix.ai.activity.BookSteps.texts
import com.valdenix.ai.activity.SelectDictionaryActivity
import com.valdenix.ai.adapter.DictionaryListAdapter
import com.valdenix.ai.adapter.GtDictionaryAdapter
import com.valdenix.ai.helper.Abs
import com.valdenix.ai.helper.LocalData
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.helper.SyncData
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.vo.BookRecommendResponse
import com.valdenix.ai.vo.DictionaryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WordCardHomeTest : AppTest() {
    /** Recommended and self-built books from the main API, and the plan card of the last device's stored plan. */
    @Test
    fun homeShowsBooksAndCurrentPlan() {
        BookSteps.signedIn(server)
        listOf("我的词书一", "我的词书二").forEach { BookSteps.selfBuiltBook(it) }
        // The plan and study data of the device as the last sync stored them (the device itself is not connected).
        LocalDataInfoManager.getInstance().allDeviceData = linkedMapOf("WordCard-0001" to LocalData(
            syncData = SyncData("10001", Abs(1, 5)),
            dictionaryData = DictionaryData(showName = "小学必会核心词", bookId = 10001, wordCount = 7, bookType = 1),
            deviceDetails = DownloadBean().apply {
                // Two of the seven words carry t = 2, which matches the 2/7 the plan card must
                // show.
                details = DownloadBean.Details().apply { bookid = "10001"; all = 7; rnum = 2 }
                words = listOf("hello" to 2, "goodbye" to 2, "cat" to 1).map { (k, t) -> DownloadBean.Word().also { it.k = k; it.t = t } }
            }))
        // The home card shows the stored plan of this device.
        LocalDataInfoManager.getInstance().preDeviceName = "WordCard-0001"

        val main = AppHarness.launch() as MainActivity
        await(main, "小学必会核心词", "2/7", "更换词书")
        await(main, "我的词书一", "我的词书二")
        // These tags are introductions of the recommended books, shown on their rows.
        await(main, "小学高频", "初中校园生活词汇", "初中必考")
    }

    /** The catalogue's tabs (recommended, self-built, one per stage) and a stage's publisher picker. */
    @Test
    fun catalogueTabsAndPublisherPicker() {
        val main = BookSteps.signedIn(server)
        BookSteps.selfBuiltBook("我的词书一")
        BookSteps.click(main.findViewById(R.id.tv_view_more))
        val select = BookSteps.next(main) as SelectDictionaryActivity
        // Two fixed tabs, then one per stage.
        await(select, "官方推荐", "自建词书", "小学", "初中", "高中", "大学")
        await(select, "小学必会核心词", "初中校园生活词汇", "高中日常高频词")

        clickText(select, "自建词书")
        await(select, "我的词书一", "共有0词")

        clickText(select, "小学")
        // A stage opens on its default publisher and that publisher's volumes.
        await(select, "小学教程书", "人教版", "三年级上册", "三年级下册")
        // Tapping the publisher opens the picker, and choosing another swaps the list to that
        // publisher's volumes.
        clickText(select, "人教版")
        await(select, "选择教材版本", "外研版")
        clickText(select, "外研版")
        await(select, "三年级起点 上册")
        // The previous publisher's volumes must be gone, not listed beside the new ones.
        assertFalse(texts(select).contains("三年级上册"))

        clickText(select, "大学")
        await(select, "大学英语四级核心词", "大学英语六级核心词")
        assertEquals("a stage without publishers has no picker", false, texts(select).contains("其他"))
    }

    /** A recommended book's row bound again to a book with fewer introductions shows only that book's. */
    @Test
    fun recommendedRowBoundAgainShowsItsOwnIntroductions() {
        // Row 0 has three introductions, row 1 only two.
        val adapter = GtDictionaryAdapter(mutableListOf(
            BookRecommendResponse(showName = "小学必会核心词", authorIntroduction = listOf("小学高频", "课标词汇", "趣味记忆")),
            BookRecommendResponse(showName = "初中校园生活词汇", authorIntroduction = listOf("初中必考", "校园场景"))))
        // A FrameLayout inside a launched activity is the parent, so the row is inflated with a
        // real context.
        val row = adapter.createViewHolder(FrameLayout(AppHarness.launch()), 0)
        adapter.bindViewHolder(row, 0)
        // Binding the same holder to the second book must clear the third tip left by the first; a
        // tip that is not reset would still read 趣味记忆.
        adapter.bindViewHolder(row, 1)
        assertEquals(listOf("初中必考", "校园场景", ""),
            listOf(R.id.tv_book_tip1, R.id.tv_book_tip2, R.id.tv_book_tip3).map { row.getView<TextView>(it).text.toString() })
    }

    /** The word-card page's view made again (the page kept, as on a return from the back stack). */
    @Test
    fun wordCardViewMadeAgain() {
        val main = BookSteps.signedIn(server)
        await(main, "小学必会核心词")
        val card = main.supportFragmentManager.fragments.single { it is WordCardFragment }
        // remakeView rebuilds the fragment's view; after idling, the adapter must still have
        // exactly one header, not a second one added on the rebuilt view.
        BookSteps.remakeView(card)
        shadowOf(Looper.getMainLooper()).idle()
        val books = card.requireView().findViewById<RecyclerView>(R.id.rv_card_view).adapter as GtDictionaryAdapter
        assertEquals("one header", 1, books.headerLayout!!.childCount)
    }

    /** A stage's textbooks, listed once after the page's view is made again. */
    @Test
    fun stagePageViewMadeAgain() {
        val main = BookSteps.signedIn(server)
        BookSteps.click(main.findViewById(R.id.tv_view_more))
        val select = next(main) as SelectDictionaryActivity
        clickText(select, "小学")
        await(select, "三年级上册", "三年级下册")
        // Only the resumed stage page is the one on screen; the manager may hold other stage
        // pages.
        val page = select.supportFragmentManager.fragments.filterIsInstance<DictionaryListFragment>().single { it.isResumed }
        BookSteps.remakeView(page)
        // A fixed two-second wait so that a repeated load would have time to add duplicates;
        // exactly these two volumes must remain.
        val until = System.currentTimeMillis() + 2_000
        AppHarness.waitFor { System.currentTimeMillis() > until }
        val books = page.requireView().findViewById<RecyclerView>(R.id.rl_dictionary).adapter as DictionaryListAdapter
        assertEquals(listOf("三年级上册", "三年级下册"), books.data.map { it.showName })
    }

    /** The publisher picker, open while the catalogue is made again (a configuration change), then used. */
    @Test
    fun publisherPickerAfterRecreation() {
        val main = BookSteps.signedIn(server)
        BookSteps.click(main.findViewById(R.id.tv_view_more))
        val select = next(main) as SelectDictionaryActivity
        clickText(select, "小学")
        clickText(select, "人教版")
        await(select, "选择教材版本", "外研版")
        // The catalogue is recreated while the picker is open; idling runs the lifecycle of the
        // new instance.
        select.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // select still refers to the old instance, so the new one is read from the shadow's
        // private controller field.
        val again = ReflectionHelpers.getField<ActivityController<*>>(shadowOf(select), "controller").get() as Activity
        // The stage is chosen again on the new instance, and the picker must then work as on first
        // use.
        clickText(again, "小学")
        await(again, "小学教程书", "三年级上册")
        clickText(again, "人教版")
        clickText(again, "外研版")
        await(again, "三年级起点 上册")
    }
}
