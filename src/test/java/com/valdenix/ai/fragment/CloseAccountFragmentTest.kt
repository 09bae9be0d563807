/*
 * Closes an account from start to end: sign in, open settings and account security, go through the
 * apply sheet and the reason sheet, then confirm. It checks the app side (back at login with a
 * toast, earlier screens finishing, signed out) and the server side (the user record is cancelled
 * and carries the reason code).
 */
package com.valdenix.ai.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixtavan.passport.PassportSteps.assertSignedOut
import com.ixtavan.passport.PassportSteps.next
import com.ixtavan.passport.PassportSteps.openSettings
import com.ixtavan.passport.ui.activity.PDLoginActivity
import com.ixtavan.passport.ui.activity.security.PDAccountSecurityActivity
import com.valdenix.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowToast
import standin.AppHarness
import standin.AppTest

/** Close the account (settings, account security, the two close-account sheets). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CloseAccountFragmentTest : AppTest() {
    @Test
    fun closeAccountWithReasonReturnsToLogin() {
        val main = AppHarness.signIn(server, AppHarness.launch(), "13800000019")
        // The main API user is found through the passport account of the same number with +86 in
        // front, so the cancellation can be checked on the server afterwards.
        val user = server.mainApi().userByUid(server.passport().accountByMobile("+8613800000019").uid)
        openSettings(main).findViewById<View>(R.id.rl_account_and_safe).performClick()
        val hub = next() as PDAccountSecurityActivity
        hub.findViewById<View>(R.id.pd_activity_account_security_cancellation_rl).performClick()
        // follow runs what the tap started; both sheets are dialog fragments found on hub by tag,
        // and the apply sheet's button opens the reason sheet.
        AppHarness.follow(hub)
        (hub.supportFragmentManager.findFragmentByTag("ApplyCloseAccountFragment") as DialogFragment)
            .requireView().findViewById<View>(R.id.tv_apply_for_cancellation).performClick()
        AppHarness.follow(hub)
        val close = (hub.supportFragmentManager.findFragmentByTag("CloseAccountFragment") as DialogFragment).requireView()
        close.findViewById<View>(R.id.cb_other_reason).performClick()
        assertFalse(close.findViewById<View>(R.id.tv_sure_close).isEnabled) // "other" needs its text
        // Ticking the repeat-account reason as well enables confirm.
        close.findViewById<View>(R.id.cb_repeat_account).performClick()
        close.findViewById<View>(R.id.tv_sure_close).performClick()
        assertTrue(next() is PDLoginActivity)
        assertEquals("注销成功", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_prompt).text.toString())
        assertTrue(user.cancelled)
        // The reason sent is exactly "2:"; the other box, ticked but with no text typed, adds
        // nothing to it.
        assertEquals("2:", user.cancelReason)
        // Closing the account also finishes the account-security screen and the home screen under
        // the login screen.
        assertTrue(hub.isFinishing && main.isFinishing)
        assertSignedOut()
    }
}
