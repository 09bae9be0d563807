/*
 * Shared helpers for passport UI tests under Robolectric. They drive activities through AppHarness
 * and read codes and accounts from the test server. They also assert what login and logout leave
 * in memory and in SharedPreferences. Each wait polls with AppHarness.waitFor until its condition
 * holds.
 */
package com.ixtavan.passport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.passport.ui.activity.PDCountryCodeActivity
import com.valdenix.ai.R
import com.valdenix.ai.library.utils.MD5
import com.valdenix.ai.user.AppConfigManager
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.user.DeviceIdManager
import com.valdenix.ai.widget.BottomNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AppHarness
import standin.StandInServer

/** Steps the passport tests share. */
object PassportSteps {

    /** Waits until an activity is started, starts it and what it starts in turn; returns the last. */
    fun next(timeoutMs: Long = 10_000): Activity {
        var intent: Intent? = null
        // Polling stops at the first intent found; reading nextStartedActivity removes it from the
        // queue.
        AppHarness.waitFor(timeoutMs) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        return AppHarness.follow(AppHarness.start(intent!!))
    }

    /** The SMS code the stand-in sent to [mobile] ("+86..."), once it differs from [old]. */
    fun smsCode(server: StandInServer, mobile: String, old: String? = null): String {
        var code: String? = null
        // Passing the previous code as old makes a resend wait for a fresh code rather than
        // returning the stale one.
        AppHarness.waitFor { server.passport().lastSmsCode(mobile)?.takeIf { it != old }?.also { code = it } != null }
        return code!!
    }

    /** Another code of the same length. */
    fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    fun awaitToast(text: String) {
        // runCatching swallows a timeout so that the next assertion reports both the expected and
        // the actual toast text.
        runCatching { AppHarness.waitFor(5_000) { ShadowToast.getTextOfLatestToast() == text } }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /** The signed-in user of [mobile] as stored: the app's user id, token and di, the passport's token. */
    fun assertSignedIn(server: StandInServer, mobile: String) {
        val account = server.passport().accountByMobile(mobile)
        // The mobile number becomes the failure message when no account exists.
        assertNotNull(mobile, account)
        val user = server.mainApi().userByUid(account.uid)
        assertNotNull(user)
        val auth = AuthManager.instance
        assertEquals(user.userId, auth.userId)
        // All stored values are joined into one string, so the token and user id are found
        // whichever keys hold them.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("auth_manager", Context.MODE_PRIVATE).all.values.joinToString()
        assertTrue(stored, auth.accessToken.isNotEmpty() && stored.contains(auth.accessToken) && stored.contains(user.userId))
        // The passport's own store keeps its auth model as one string, which must carry the same
        // access token.
        val passport = RuntimeEnvironment.getApplication().getSharedPreferences("bj_passport", Context.MODE_PRIVATE).getString("auth_model", "")!!
        assertTrue(passport, passport.contains(auth.accessToken))
        // di is the 16-digit MD5 of the user id followed by the device id.
        assertEquals(MD5.getStringMD5_16(user.userId + DeviceIdManager.instance.deviceId), AppConfigManager.instance.di)
    }

    /** No user is left in memory or in the stored login. */
    fun assertSignedOut() {
        assertEquals("", AuthManager.instance.userId)
        assertEquals("", AuthManager.instance.accessToken)
        // No stored value may still contain a serialized accessToken field.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("auth_manager", Context.MODE_PRIVATE).all.values.any { "$it".contains("accessToken\":\"") })
    }

    /** Picks the country of [code] ("+852") in the picker that [caller] started, and hands the result back. */
    fun pickCountry(caller: Activity, code: String) {
        // The picker request is taken from the caller's started intents and then started by hand.
        val request = shadowOf(caller).nextStartedActivity
        val picker = AppHarness.start(request) as PDCountryCodeActivity
        val list = picker.findViewById<RecyclerView>(R.id.pd_activity_country_code_rcv)
        AppHarness.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Measuring and laying out in a fixed 720x4000 area makes the list create its child views;
        // only rows within that height can be searched.
        list.measure(0, 0)
        list.layout(0, 0, 720, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.pd_item_country_code_content_code_tv)?.text == code }
            .findViewById<View>(R.id.pd_item_country_code_content_ll).performClick()
        // Clicking a row must finish the picker with a result.
        assertTrue(picker.isFinishing)
        // Hands the picker's result to the caller by hand, as the framework would on return.
        shadowOf(caller).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** From the main screen: the "me" tab, then its settings row; returns the settings screen. */
    fun openSettings(main: Activity): Activity {
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).getBottomItemView(1).performClick()
        var row: View? = null
        // Waits until the settings row is shown after the tab switch.
        AppHarness.waitFor { main.findViewById<View?>(R.id.rl_setting)?.takeIf { it.isShown }?.also { row = it } != null }
        row!!.performClick()
        // The click starts the settings screen, which next() then starts and returns.
        return next()
    }
}
