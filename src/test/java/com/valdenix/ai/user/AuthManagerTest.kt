/*
 * Signs in with a fixed phone number, has the passport test server expire the token, and follows
 * the logout on both sides. The passport's security screen finishes on its own and the passport
 * reports no login. Relaunching then lands on the login screen, with the app's user id and token
 * cleared to empty strings.
 */
package com.valdenix.ai.user

import android.content.Intent
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.ui.activity.PDLoginActivity
import com.ixtavan.passport.ui.activity.security.PDAccountSecurityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest

/** An expired token sends the user back to the login screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AuthManagerTest : AppTest() {
    @Test
    fun expiredTokenForcesLoginAgain() {
        val main = AppHarness.signIn(server, AppHarness.launch(), "13800000003")
        // Only the server forgets the token; the app still holds its copy until an answer tells it
        // otherwise.
        server.passport().expireToken(AuthManager.instance.accessToken)
        // passport side: its answer 2116 closes the passport screen and logs the passport out
        val hub = AppHarness.start(Intent(RuntimeEnvironment.getApplication(), PDAccountSecurityActivity::class.java))
        AppHarness.waitFor { hub.isFinishing }
        assertFalse(BJPassport.getInstance().isLogin)
        // app side: its own saved login opens the main screen again, whose main API calls answer 2116
        main.finish()
        assertTrue(AppHarness.launch() is PDLoginActivity)
        assertEquals("", AuthManager.instance.userId)
        assertEquals("", AuthManager.instance.accessToken)
    }
}
