/*
 * Tests creating, renaming and deleting self-built books through the name dialog, opened from the
 * home header, from the catalogue's self-built tab and from a book's word list. Each step is
 * checked twice: in the visible texts and toasts, and in the books of the server's user record.
 * Length limits are probed with names just over and exactly at the limit. Two tests remake views
 * and expect the lists to stay the same.
 */
package com.valdenix.ai.fragment

import android.app.Activity
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valdenix.ai.R
import com.valdenix.ai.activity.BookSteps
import com.valdenix.ai.activity.BookSteps.await
import com.valdenix.ai.activity.BookSteps.awaitToast
import com.valdenix.ai.activity.BookSteps.clickText
import com.valdenix.ai.activity.BookSteps.next
import com.valdenix.ai.activity.BookSteps.texts
import com.valdenix.ai.activity.SelectDictionaryActivity
import com.valdenix.ai.activity.SelfBuildWordsListActivity
import com.valdenix.ai.vo.SelfBuildDictionaryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SelfBuildBookTest : AppTest() {
    /**
     * The name dialog is a fragment looked up by tag on the given screen; the !! fails the test
     * when it is not shown.
     */
    private fun nameDialog(a: Activity) =
        (a as FragmentActivity).supportFragmentManager.findFragmentByTag("EditDictionaryNameDialogFragment")!!.requireView()

    /** Types [name] into the shown name dialog and confirms. */
    private fun enterName(a: Activity, name: String) {
        nameDialog(a).findViewById<EditText>(R.id.et_dictionary_name).setText(name)
        BookSteps.click(nameDialog(a).findViewById(R.id.tv_sure))
    }

    /** New books from the home header (then the catalogue's self-built tab opens) and from that tab's "+"; names checked first. */
    @Test
    fun createBooksFromHomeAndCatalogue() {
        val main = BookSteps.signedIn(server)
        await(main, "＋\n新建词书")
        clickText(main, "＋\n新建词书")
        await(main, "新建词书", "请输入词书名称")
        assertFalse("nothing typed: no confirm", nameDialog(main).findViewById<android.view.View>(R.id.tv_sure).isEnabled)
        // Thirteen Chinese characters exceed the 12-character limit the toast names, so no book
        // reaches the server.
        enterName(main, "一二三四五六七八九十一二三")
        awaitToast("名称最多12个汉字或24个字符")
        assertTrue(BookSteps.user(server).books.isEmpty())

        enterName(main, "我的词书 one")
        awaitToast("添加成功")
        // After the first book, the catalogue opens on its self-built tab, where the new book
        // shows with zero words.
        val select = next(main) as SelectDictionaryActivity
        await(select, "我的词书 one", "共有0词")

        BookSteps.click(select.findViewById(R.id.bt_add_dictionary))
        // Twenty-four Latin letters is exactly the limit for plain characters, so this name is
        // accepted.
        enterName(select, "abcdefghijklmnopqrstuvwx")
        awaitToast("添加成功")
        await(select, "abcdefghijklmnopqrstuvwx", "我的词书 one")
        // Both books are on the server, in the order they were created.
        assertEquals(listOf("我的词书 one", "abcdefghijklmnopqrstuvwx"), BookSteps.user(server).books.values.map { it.showName })
    }

    /** Rename a self-built book (a too long name is refused), then delete it; the catalogue list follows. */
    @Test
    fun renameThenDeleteBook() {
        val main = BookSteps.signedIn(server)
        // Two books, so the list still has one after the delete; only the one that gets renamed
        // has a word.
        BookSteps.selfBuiltBook("留下的词书")
        val id = BookSteps.selfBuiltBook("旧名字", "apple")
        BookSteps.click(main.findViewById(R.id.tv_self_build_view_more))
        val select = next(main)
        await(select, "旧名字", "留下的词书")
        clickText(select, "旧名字")
        val list = next(select) as SelfBuildWordsListActivity
        await(list, "apple")

        BookSteps.click(list.findViewById(R.id.iv_more))
        clickText(list, "修改词书名称")
        await(list, "修改词书名称", "旧名字")
        // Thirteen characters again, refused with the same toast.
        enterName(list, "新的名字新的名字新的名字新")
        awaitToast("名称最多12个汉字或24个字符")
        enterName(list, "新名字")
        awaitToast("修改成功")
        await(list, "新名字")
        assertEquals("新名字", BookSteps.user(server).books[id]!!.showName)
        // The catalogue still open behind the list also shows the new name.
        await(select, "新名字", "留下的词书")

        BookSteps.click(list.findViewById(R.id.iv_more))
        clickText(list, "删除词书")
        await(list, "删除词书会清空所有单词，确定要删除该词书吗？")
        clickText(list, "确定")
        awaitToast("删除成功")
        // Deleting closes the word-list screen.
        AppHarness.waitFor { list.isFinishing }
        assertEquals(listOf("留下的词书"), BookSteps.user(server).books.values.map { it.showName })
        // The catalogue drops the deleted book once it refreshes.
        AppHarness.waitFor { "新名字" !in texts(select) }
        await(select, "留下的词书")
    }

    /** The catalogue's self-built list with its view made again (the page kept, as on a return from the back stack). */
    @Test
    fun selfBuiltListViewMadeAgain() {
        val main = BookSteps.signedIn(server)
        BookSteps.selfBuiltBook("词书一")
        BookSteps.click(main.findViewById(R.id.tv_self_build_view_more))
        val select = next(main) as SelectDictionaryActivity
        await(select, "词书一")
        val page = select.supportFragmentManager.fragments.single { it is SelfBuildDictionaryListFragment }
        // remakeView rebuilds the page's view while the fragment stays.
        BookSteps.remakeView(page)
        val books = page.requireView().findViewById<RecyclerView>(R.id.rv_gt_dictionary).adapter as BaseQuickAdapter<*, *>
        // A fixed two-second wait gives a late or repeated load time to land, so the single-item
        // check below would catch a book listed twice.
        val until = System.currentTimeMillis() + 2_000
        AppHarness.waitFor { System.currentTimeMillis() > until }
        assertEquals(listOf("词书一"), books.data.map { (it as SelfBuildDictionaryData).showName })
    }
}
