/*
 * Tests the debug information screen and the saved backend environment. The first test signs in,
 * opens the login screen as a re-login does, and long-presses its title to reach the info screen,
 * whose lines give version, device, user, screen and environment. Choosing PROD must save the
 * host, clear the sign-in in both the app's AuthManager and the passport, show a toast, and post a
 * delayed restart. The test removes that restart from the handler before it can run. The second
 * test checks that the host setting reads back what was saved, and PROD once the preferences are
 * cleared.
 */
package com.valdenix.ai.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.RadioButton
import android.widget.TextView
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.ui.activity.PDLoginActivity
import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.http.BackendEnvManager
import com.valdenix.ai.library.http.ENV_HOST
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.user.DeviceIdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppInfoActivityTest : AppTest() {
    /**
     * Long-pressing the login title shows the debug lines; choosing PROD saves it, logs out
     * and schedules the 2 s restart (removed here before it could end the JVM).
     */
    @Test
    fun loginTitleLongPressShowsInfoAndSwitchingEnvironmentSavesItAndLogsOut() {
        AppHarness.signIn(server, AppHarness.launch())
        val userId = AuthManager.instance.userId
        // The login screen as a re-login opens it.
        val login = AppHarness.start(Intent(RuntimeEnvironment.getApplication(), PDLoginActivity::class.java))
        // A long click on the title, not a normal click, opens the info screen.
        login.findViewById<TextView>(R.id.pd_fragment_verify_login_title_tv).performLongClick()
        val info = AppHarness.follow(login)
        assertTrue(info is AppInfoActivity)
        val lines = info.findViewById<TextView>(R.id.tv_debug_info).text.lines()
        assertEquals("版本信息:1.1.0-1-e182576", lines[0])
        assertTrue(lines[1], lines[1].startsWith("设备信息:"))
        // The user line joins the signed-in user id and the device id with a hyphen.
        assertEquals("用户信息:$userId-${DeviceIdManager.instance.deviceId}", lines[2])
        // The screen line has the form 屏幕信息: followed by digits*digits, a comma and a space, and
        // more text.
        assertTrue(lines[3], lines[3].matches(Regex("屏幕信息:\\d+\\*\\d+, .+")))
        // The test environment starts on DEV, which is why choosing PROD is a real switch.
        assertEquals("环境信息:DEV", lines[4])

        info.findViewById<RadioButton>(R.id.radioProd).performClick()
        // Idling runs only the work that is already due, so the delayed restart stays queued and
        // can be found.
        shadowOf(Looper.getMainLooper()).idle()
        // hasMessagesOrCallbacks is called by reflection to see whether the restart was posted.
        val restart = Handler::class.java.getMethod("hasMessagesOrCallbacks").invoke(AppConfig.handler) as Boolean
        // Callbacks are cleared before the assertion, so the restart is removed even if the
        // assertion fails.
        AppConfig.handler.removeCallbacksAndMessages(null)
        assertTrue("delayed restart posted", restart)
        assertEquals(ENV_HOST.URL_HOST_PROD, BackendEnvManager().HOST)
        // Concatenating the token and the user id shows that both are empty with one comparison.
        assertEquals("", AuthManager.instance.accessToken + AuthManager.instance.userId)
        assertEquals("", BJPassport.getInstance().authManager.accessToken)
        assertEquals("环境切换成功，app重启",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_prompt).text.toString())
    }

    /** The host setting reads back what its setter saved, and PROD when nothing is saved. */
    @Test
    fun hostReadsBackTheSavedEnvironmentAndDefaultsToProd() {
        // The default here is DEV, the same starting value the other test shows.
        assertEquals(ENV_HOST.URL_HOST_DEV, BackendEnvManager().HOST)
        BackendEnvManager.instance.HOST = ENV_HOST.URL_HOST_BETA
        assertEquals(ENV_HOST.URL_HOST_BETA, BackendEnvManager().HOST)
        // Clearing the preferences file removes the saved host, so a new manager falls back to
        // PROD.
        AppConfig.getCommonSP("preferences_storage").edit().clear().commit()
        assertEquals(ENV_HOST.URL_HOST_PROD, BackendEnvManager().HOST)
    }
}
