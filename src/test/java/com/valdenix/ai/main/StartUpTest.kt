/*
 * Covers start-up after an SMS login. The first test checks the stored auth record, the
 * bind-device tip and its opt-out, the two bottom tabs driving the pager, and the auth headers the
 * test server recorded on a main-API call. The second test reads back the SDK state left after
 * launch. Steps that finish asynchronously are awaited with AppHarness.waitFor before their
 * checks.
 */
package com.valdenix.ai.main

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.module.LoadMoreModuleConfig
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.core.PDConst
import com.ixtavan.rock.RockClient
import com.tencent.bugly.crashreport.CrashReport
import com.valdenix.ai.R
import com.valdenix.ai.fragment.MeFragment
import com.valdenix.ai.fragment.WordCardFragment
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.user.AuthModel
import com.valdenix.ai.user.DeviceIdManager
import com.valdenix.ai.widget.BottomNavigationBar
import com.valdenix.ai.widget.SimpleLoadMoreView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartUpTest : AppTest() {
    /** With a saved login the launcher opens the main tabs; the bind tip can be turned off. */
    @Test
    fun savedLoginOpensMainTabsAndMainApiCallsCarryTheAuthHeaders() {
        AppHarness.signIn(server, AppHarness.launch())
        // The login is stored in the auth_manager preferences under AuthModel's class name;
        // finding the user id and token in it shows sign-in wrote it.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("auth_manager", 0)
            .getString(AuthModel::class.java.name, "")!!
        assertTrue(stored, stored.contains(AuthManager.instance.userId) && stored.contains(AuthManager.instance.accessToken))
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        assertEquals(listOf("绑定设备", "打开电子单词机，扫描屏幕上的二维码即可绑定设备", "不再提示", "去扫码"),
            AppHarness.visibleTexts(tip.window!!.decorView))
        // The negative button turns the tip off, which the relaunch check below relies on.
        tip.findViewById<TextView>(R.id.tv_negative).performClick()

        val main = AppHarness.launch() as MainActivity
        // Of all dialogs shown so far, only this first tip carries the bind title, so the relaunch
        // showed no new one.
        assertEquals("no bind tip once turned off", listOf(tip), ShadowDialog.getShownDialogs().filter { it.findViewById<TextView>(R.id.tv_title)?.text == "绑定设备" })
        val bar = main.findViewById<BottomNavigationBar>(R.id.bottomBar)
        assertEquals(listOf("单词卡", "我的"), AppHarness.visibleTexts(bar))
        val pager = main.findViewById<ViewPager2>(R.id.viewPager)
        // The tab fragments come up asynchronously under the pager, so each tab check waits for
        // its fragment to resume.
        AppHarness.waitFor { main.supportFragmentManager.fragments.any { it is WordCardFragment && it.isResumed } }
        bar.getChildAt(1).performClick()
        AppHarness.waitFor { main.supportFragmentManager.fragments.any { it is MeFragment && it.isResumed } }
        // Tapping the bar's second child moves the pager to index 1.
        assertEquals(1, pager.currentItem)

        // Every main-API request carries the passport token, the user id and the device id.
        AppHarness.waitFor { server.mainApi().headers("user/myInfo") != null }
        // Headers are read only after the wait above, since the request reaches the server
        // asynchronously.
        val headers = server.mainApi().headers("user/myInfo")
        assertEquals("Bearer " + AuthManager.instance.accessToken, headers.getFirst("Authorization"))
        assertEquals(AuthManager.instance.userId, headers.getFirst("userId"))
        assertEquals(DeviceIdManager.instance.deviceId, headers.getFirst("imei"))
    }

    /** App.onCreate readies passport (test env for DEV), Bugly, GrowingIO, the load-more view and Rock. */
    @Test
    fun appStartInitialisesTheSdks() {
        AppHarness.launch()
        assertEquals(PDConst.EnvironmentType.TYPE_TEST, BJPassport.getInstance().passportBuilder.type)
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
        // The commit hash is attached as crash-report user data under the key commitHash.
        assertEquals("e182576", CrashReport.getUserData(RuntimeEnvironment.getApplication(), "commitHash"))
        assertTrue(ShadowLog.getLogsForTag("GrowingIO").any { it.msg.startsWith("start ") })
        assertTrue(LoadMoreModuleConfig.defLoadMoreView is SimpleLoadMoreView)
        // Toggles are fetched asynchronously, so the test polls until version_control_android is
        // allowed.
        AppHarness.waitFor { RockClient.getDefault().getToggle("version_control_android").isAllow }
    }
}
