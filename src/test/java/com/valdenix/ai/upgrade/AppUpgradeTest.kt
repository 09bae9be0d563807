/*
 * Walks a signed-in user from the Me tab through settings and About to the version check,
 * following the red dots that mark a new version. In the upgrade dialog it starts from a partial
 * APK left on disk and expects the full file, byte-equal to the server copy with a fixed MD5,
 * handed to Android's package installer. A second check must install the finished file at once.
 * The helpers return the dialog fragment's view and read the install intent.
 */
package com.valdenix.ai.upgrade

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.activity.AboutActivity
import com.valdenix.ai.activity.ProfileSteps
import com.valdenix.ai.activity.ProfileSteps.click
import com.valdenix.ai.activity.ProfileSteps.texts
import com.valdenix.ai.library.utils.MD5
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppUpgradeTest : AppTest() {
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as no dot.
     */
    private fun redDot(row: View) = row.findViewById<View>(R.id.iv_setting_red_point).visibility == View.VISIBLE

    /** Taps "检查新版本" and returns the upgrade dialog's view. */
    private fun checkVersion(about: AboutActivity): View {
        click(about.findViewById(R.id.rl_check_version))
        var dialog: AppUpgradeDialogFragment? = null
        // Polls until a fragment with that tag exists and has a view, keeping the last match in
        // dialog so its view can be returned.
        AppHarness.waitFor { (about.supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment") as? AppUpgradeDialogFragment)?.also { dialog = it }?.view != null }
        return dialog!!.requireView()
    }

    /** The APK the app asked Android to install. */
    private fun installed(): File {
        // nextStartedActivity removes the intent from the queue, so the second peek below sees
        // only a new install request.
        val install = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is looked up in the app's external cache directory by the last segment of the
        // intent's URI.
        return File(RuntimeEnvironment.getApplication().externalCacheDir, install.data!!.lastPathSegment!!)
    }

    @Test
    fun newVersionIsDownloadedResumedCheckedAndInstalled() {
        val apk = server.store().file("app-1.2.0.apk")
        val main = ProfileSteps.signIn(server)
        // The red dots are checked only after RockUtil reports a new version, since that answer
        // arrives asynchronously.
        AppHarness.waitFor { RockUtil.hasNewVersion() }
        val nav = ProfileSteps.Nav(main)
        val me = ProfileSteps.meTab(main)
        assertTrue(redDot(me.findViewById(R.id.rl_setting)))
        val setting = nav.open(me.findViewById(R.id.rl_setting))
        assertTrue(redDot(setting.findViewById(R.id.rl_about_us)))
        val about = nav.open(setting.findViewById(R.id.rl_about_us)) as AboutActivity
        assertTrue(redDot(about.findViewById(R.id.rl_check_version)))

        // An earlier download stopped after 80000 bytes.
        val file = AppUpgradeDownloadUtil.getToDownloadFile("1.2.0")
        file.parentFile!!.mkdirs()
        // The first 80000 bytes of the server's APK sit on disk before the check, so the finished
        // file must still equal the whole server copy.
        file.writeBytes(apk.copyOf(80_000))

        val dialog = checkVersion(about)
        val shown = AppHarness.visibleTexts(dialog)
        assertTrue(shown.toString(), shown.containsAll(listOf("发现新版本", "V1.2.0", "单词卡同步更稳定", "修复已知问题")))
        click(dialog.findViewById(R.id.tv_upgrade_now))
        AppHarness.waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // Read once the install intent has been started, the progress text must show the full
        // 100%.
        assertEquals("正在努力下载 100%…", dialog.findViewById<TextView>(R.id.downLoadProgressTextView).text.toString())
        assertEquals(file, installed())
        assertArrayEquals(apk, file.readBytes())
        assertEquals("737c51631de304661c7479e81887e325", MD5.getFileMD5(file))

        // Downloaded already: the MD5 matches, so it installs at once without downloading.
        val again = checkVersion(about)
        click(again.findViewById(R.id.tv_upgrade_now))
        AppHarness.waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // The progress bar staying GONE is how the test tells that no download ran.
        assertEquals(View.GONE, again.findViewById<View>(R.id.downLoadProgress).visibility)
        assertEquals(file, installed())
    }
}
