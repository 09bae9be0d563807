/*
 * Covers logging out from settings. After the confirm dialog's positive button, the login screen
 * starts and settings finishes. The passport's login in memory and its saved auth_model preference
 * must both be gone. The second test signs one account in, turns the bind tip off with its
 * negative button, logs out and signs a second account in; that account must still get the tip, so
 * the choice does not carry over between accounts.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.view.View
import com.ixtavan.passport.PassportSteps.assertSignedOut
import com.ixtavan.passport.PassportSteps.next
import com.ixtavan.passport.PassportSteps.openSettings
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.ui.activity.PDLoginActivity
import com.valdenix.ai.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.AppHarness
import standin.AppTest

/** Log out from the settings screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingActivityTest : AppTest() {
    @Test
    fun logoutReturnsToLogin() {
        val settings = openSettings(AppHarness.signIn(server, AppHarness.launch(), "13800000021"))
        settings.findViewById<View>(R.id.tv_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        assertTrue(next() is PDLoginActivity)
        assertTrue(settings.isFinishing)
        assertSignedOut()
        assertFalse(BJPassport.getInstance().isLogin)
        // Checking the preference file as well as isLogin makes sure the login is gone from
        // storage too, not only from memory.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("bj_passport", Context.MODE_PRIVATE).contains("auth_model"))
    }

    @Test
    fun anotherUserAfterLogoutGetsTheBindTipTheUserBeforeTurnedOff() {
        val main = AppHarness.signIn(server, AppHarness.launch(), "13800000021")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_negative).performClick()
        val settings = openSettings(main)
        settings.findViewById<View>(R.id.tv_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        AppHarness.signIn(server, next(), "13800000022")
        // The tip is recognised by its negative button, the same one the first account tapped.
        assertTrue(ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_negative) != null)
    }
}
