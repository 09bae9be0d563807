/*
 * Opens screens reached from the word-card and me tabs and checks what they show: the usage
 * tutorial, the agreement and privacy pages linked from login and from about us, and clearing the
 * disk cache. Pages are followed through ProfileSteps.Nav and loadPage, which reads the page and
 * hands its title to the screen, so the first visible text is that title. The cache test puts two
 * entries in with CacheDiskStaticUtils. They must survive a cancelled clear and be gone after a
 * confirmed one.
 */
package com.valdenix.ai.activity

import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.CacheDiskStaticUtils
import com.ixtavan.passport.ui.activity.PDWebViewActivity
import com.valdenix.ai.R
import com.valdenix.ai.activity.ProfileSteps.click
import com.valdenix.ai.activity.ProfileSteps.dialog
import com.valdenix.ai.activity.ProfileSteps.loadPage
import com.valdenix.ai.activity.ProfileSteps.tapLink
import com.valdenix.ai.activity.ProfileSteps.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingTest : AppTest() {
    @Test
    fun usageTutorialFromWordCardTab() {
        val main = ProfileSteps.signIn(server)
        val usage = ProfileSteps.Nav(main).open(main.findViewById(R.id.tv_tutorial))
        assertTrue(usage is UsageActivity)
        val shown = texts(usage)
        assertTrue(shown.toString(), shown.contains("使用教程") && shown.any { it.startsWith("1. 绑定设备") })
    }

    /** Opens the page a link shows; returns the page title on screen. */
    private fun page(nav: ProfileSteps.Nav, link: String): String {
        // The link is tapped on whichever screen is on top of nav.
        tapLink(nav.top.window.decorView, link)
        val web = nav.follow()
        loadPage(web)
        val title = texts(web).first()
        // A back press finishes the page screen, which nav.back() requires before it resumes the
        // screen below.
        web.onBackPressed()
        nav.back()
        return title
    }

    @Test
    fun agreementPrivacyAndChildrenPages() {
        // On the login screen (passport's pages).
        val login = ProfileSteps.Nav(ProfileSteps.launch())
        assertEquals("用户协议", page(login, "《用户协议》"))
        assertEquals("隐私政策", page(login, "《隐私政策》"))

        val main = ProfileSteps.signIn(server)
        val nav = ProfileSteps.Nav(main)
        val setting = nav.open(ProfileSteps.meTab(main).findViewById(R.id.rl_setting))
        nav.open(setting.findViewById(R.id.rl_about_us))
        assertEquals("用户协议", page(nav, "示例应用用户协议"))
        assertEquals("隐私政策", page(nav, "示例应用隐私政策"))
        assertEquals("儿童隐私保护声明", page(nav, "儿童隐私保护声明"))
    }

    @Test
    fun clearCacheAfterConfirming() {
        val main = ProfileSteps.signIn(server)
        val setting = ProfileSteps.Nav(main).open(ProfileSteps.meTab(main).findViewById(R.id.rl_setting))
        CacheDiskStaticUtils.put("plan_words", "apple,banana")
        CacheDiskStaticUtils.put("book_cover", ByteArray(4096))
        val row = setting.findViewById<ViewGroup>(R.id.rl_clear_memory)
        assertEquals("0M", row.findViewById<TextView>(R.id.tv_content).text.toString())

        click(row)
        assertEquals("将清除应用所有的缓存数据，请谨慎选择", dialog().findViewById<TextView>(R.id.tv_content).text.toString())
        // Cancelling leaves the cache as it was.
        click(dialog().findViewById(R.id.tv_negative))
        assertEquals("apple,banana", CacheDiskStaticUtils.getString("plan_words"))

        click(row)
        click(dialog().findViewById(R.id.tv_positive))
        AppHarness.waitFor { ProfileSteps.toast() == "清理完成" }
        assertNull(CacheDiskStaticUtils.getString("plan_words"))
        assertNull(CacheDiskStaticUtils.getBytes("book_cover"))
        // After a confirmed clear the row is refreshed and shows 0M again.
        assertEquals("0M", row.findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
