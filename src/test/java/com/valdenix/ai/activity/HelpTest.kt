/*
 * Three tests of the help and survey screens reached from the me tab, each signing in through
 * ProfileSteps and moving between screens with ProfileSteps.Nav. The feedback test picks two album
 * pictures and writes text, then checks the server's stored feedback and the uploaded bytes. The
 * customer-service test checks the loaded page and its URL, and the survey test checks that only a
 * chosen score is sent.
 */
package com.valdenix.ai.activity

import android.Manifest
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.activity.ProfileSteps.click
import com.valdenix.ai.activity.ProfileSteps.clickText
import com.valdenix.ai.activity.ProfileSteps.texts
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest
import standin.ObjectStore

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpTest : AppTest() {
    @Test
    fun feedbackWithTwoPicturesIsUploadedAndSent() {
        // Both storage permissions are granted, the older read permission and the newer
        // media-images one, so the album can read pictures at either SDK level.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES)
        // Three pictures, files[0] to files[2]. The album lists the newest first, so grid position
        // 0 is files[2] and position 2 is files[0].
        DeviceAlbum.install(0xFFE8772E.toInt(), 0xFF2E9D5B.toInt(), 0xFF3060C0.toInt())
        val main = ProfileSteps.signIn(server)
        val nav = ProfileSteps.Nav(main)
        val helper = nav.open(ProfileSteps.meTab(main).findViewById(R.id.rl_helper))
        val form = nav.open(helper.findViewById(R.id.rl_feedback)) as FeedbackActivity
        val tiles = form.findViewById<ViewGroup>(R.id.ll_container)

        val album = nav.open(tiles.getChildAt(0))
        val grid = ProfileSteps.views(album.window.decorView).filterIsInstance<GridView>().first()
        AppHarness.waitFor { grid.adapter.count == 3 }
        grid.performItemClick(null, 0, 0)
        grid.performItemClick(null, 2, 2)
        // Two pictures chosen out of at most four, as the button's counter shows.
        clickText(album.window.decorView, "完成(2/4)")
        nav.back()
        assertEquals("2/4", form.findViewById<TextView>(R.id.tv_photo_count).text.toString())
        assertEquals(3, tiles.childCount) // two pictures and the add tile

        // Pictures without text: submit stays disabled and nothing is sent.
        val submit = form.findViewById<TextView>(R.id.tv_submit)
        assertFalse(submit.isEnabled)
        click(submit)
        assertFalse(form.isFinishing)

        form.findViewById<EditText>(R.id.et_content).setText("同步后单词卡偶尔不显示进度")
        // The counter is the text's length against 200, so the thirteen characters typed give
        // 13/200.
        assertEquals("13/200", form.findViewById<TextView>(R.id.tv_content_count).text.toString())
        assertTrue(submit.isEnabled)
        click(submit)
        AppHarness.waitFor { form.isFinishing }
        assertEquals("提交成功", ProfileSteps.toast())

        val sent = ProfileSteps.user(server).feedback.single()
        assertEquals("同步后单词卡偶尔不显示进度", sent["content"])
        @Suppress("UNCHECKED_CAST") val urls = sent["urls"] as List<String>
        // Each URL's last path segment is the object's key in ObjectStore.BUCKET; comparing sets
        // of byte lists ignores the upload order.
        val uploaded = urls.map { server.store().`object`(ObjectStore.BUCKET, it.substringAfterLast('/'))!!.toList() }.toSet()
        // These are the two grid picks traced above, files[2] and files[0], and not files[1].
        assertEquals(setOf(DeviceAlbum.files[2], DeviceAlbum.files[0]).map { it.readBytes().toList() }.toSet(), uploaded)
    }

    @Test
    fun customerServiceOpensTheServicePage() {
        val main = ProfileSteps.signIn(server)
        val nav = ProfileSteps.Nav(main)
        val helper = nav.open(ProfileSteps.meTab(main).findViewById(R.id.rl_helper))
        click(helper.findViewById(R.id.rl_contact_customer_service))
        // follow is taken only once the helper screen has started an activity.
        AppHarness.waitFor { shadowOf(helper).peekNextStartedActivity() != null }
        val web = nav.follow()
        val page = ProfileSteps.loadPage(web)
        assertTrue(page, page.contains("在线客服"))
        assertTrue(texts(web).contains("在线客服"))
        val url = shadowOf(ProfileSteps.views(web.window.decorView).filterIsInstance<android.webkit.WebView>().first()).lastLoadedUrl
        assertTrue(url, url.contains("kefuNumber=kf_valdenix_01"))
    }

    @Test
    fun satisfactionScoreIsSent() {
        val main = ProfileSteps.signIn(server)
        val nav = ProfileSteps.Nav(main)
        val survey = nav.open(ProfileSteps.meTab(main).findViewById(R.id.rl_satisfaction))
        val user = ProfileSteps.user(server)
        // No score chosen: submit sends nothing (the one score on the server is the 8 below).
        click(survey.findViewById(R.id.tv_submit))
        // Scores read from 10 down to 1, with "10分" first.
        assertEquals((10 downTo 1).map { "${it}分" }, texts(survey).filter { it.endsWith("分") })
        clickText(survey.window.decorView, "8分")
        click(survey.findViewById(R.id.tv_submit))
        // Waits for the server's list to fill, then requires it to hold only the 8 just chosen.
        AppHarness.waitFor { user.satisfaction.isNotEmpty() }
        assertEquals(listOf(8), user.satisfaction)
        AppHarness.waitFor { ProfileSteps.toast() == "提交成功" }
        // The survey must close within 3000 after the toast.
        AppHarness.waitFor(3000) { survey.isFinishing }
    }
}
