/*
 * Starts the launcher with no saved login and expects the passport SMS login screen, then signs in
 * there against the test server and expects the main screen.
 */
package com.valdenix.ai.main

import com.ixtavan.passport.ui.activity.PDLoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LaunchTest : AppTest() {
    @Test
    fun launcherWithoutSavedLoginShowsPassportLogin() {
        val screen = AppHarness.launch()
        assertTrue(screen is PDLoginActivity)
        val texts = AppHarness.visibleTexts(screen.window.decorView)
        // The texts go in as the failure message, so a missing label shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("验证码登录", "获取验证码", "登录")))
    }

    @Test
    fun smsLoginOpensMainScreen() {
        val main = AppHarness.signIn(server, AppHarness.launch())
        assertTrue(main.javaClass.name, main is MainActivity)
    }
}
