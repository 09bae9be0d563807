/*
 * Drives the passport login flows end to end against the test server: SMS-code login, choosing a
 * country code, the agreement text and its links, password login, WeChat login that forces a phone
 * binding, password reset, and one-key login. Each test launches the app on its login screen,
 * fills fields and clicks through the real views. It reads the codes the server sent with smsCode,
 * waits for toasts, and takes each newly started screen with next(). Every test ends by checking
 * state on the server or in the passport, such as the signed-in mobile, a bound WeChat id or a
 * changed password.
 */
package com.ixtavan.passport.ui.activity

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.ixtavan.passport.PassportSteps.assertSignedIn
import com.ixtavan.passport.PassportSteps.awaitToast
import com.ixtavan.passport.PassportSteps.next
import com.ixtavan.passport.PassportSteps.pickCountry
import com.ixtavan.passport.PassportSteps.smsCode
import com.ixtavan.passport.PassportSteps.wrong
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.ui.activity.bindphone.PDBindPhoneActivity
import com.ixtavan.passport.ui.activity.forgetpwd.PDForgetPwdActivity
import com.ixtavan.passport.ui.utils.PDUIUtils
import com.valdenix.ai.R
import com.valdenix.ai.main.MainActivity
import com.valdenix.ai.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.AppHarness
import standin.AppTest
import standin.WeChatApp

/** Log in by SMS code, password, WeChat with phone binding, one-key; reset the password. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PDLoginActivityTest : AppTest() {
    @Before
    fun setUp() {
        // Without this, a sign-in left by an earlier test in the same JVM would carry into this
        // one.
        AuthManager.instance.clear() // a fresh process: the app's AuthManager keeps its model in memory
    }

    /**
     * The app's launch lands on the login screen when nobody is signed in, so the cast holds only
     * after the clear in setUp.
     */
    private fun login() = AppHarness.launch() as PDLoginActivity

    @Test
    fun smsCodeLoginChecksNumberAgreementAndCode() {
        val login = login()
        val phone = login.findViewById<EditText>(R.id.pd_fragment_verify_login_phone_number_et)
        val getCode = login.findViewById<View>(R.id.pd_fragment_verify_login_verify_code_view)
        val code = login.findViewById<EditText>(R.id.pd_fragment_verify_login_verify_code_et)
        val submit = login.findViewById<View>(R.id.pd_fragment_verify_login_tv)
        // A 10-digit number and an 11-digit number starting with 12 must both leave the get-code
        // button disabled.
        for (bad in listOf("1380000000", "12800000000")) {
            phone.setText(bad)
            assertFalse(bad, getCode.isEnabled)
        }
        phone.setText("13800000001")
        getCode.performClick()
        // smsCode returns the code the server sent to the full international number; +86 is the
        // default country prefix for the bare 138 number.
        val sent = smsCode(server, "+8613800000001")
        code.setText(wrong(sent))
        // Submit is enabled by a code alone; the agreement is checked only when it is clicked, as
        // the next steps show.
        assertTrue(submit.isEnabled)
        submit.performClick()
        // With the agreement unchecked, the first click shows the reminder icon instead of
        // submitting.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.iv_protocol_remind).visibility)
        login.findViewById<CheckBox>(R.id.cb_protocol_enable).isChecked = true
        submit.performClick()
        awaitToast("验证码错误或已过期")
        code.setText(sent)
        submit.performClick()
        // Success opens the main screen and finishes the login screen.
        assertTrue(next() is MainActivity)
        assertTrue(login.isFinishing)
        assertSignedIn(server, "+8613800000001")
    }

    @Test
    fun countryCodePickedOnLoginScreenPrefixesTheNumber() {
        val login = login()
        login.findViewById<View>(R.id.pd_fragment_verify_login_country_code_tv).performClick()
        // The picked code replaces the label, so the number 61234567 is sent as +85261234567.
        pickCountry(login, "+852")
        assertEquals("+852", login.findViewById<TextView>(R.id.pd_fragment_verify_login_country_code_tv).text.toString())
        login.findViewById<EditText>(R.id.pd_fragment_verify_login_phone_number_et).setText("61234567")
        login.findViewById<View>(R.id.pd_fragment_verify_login_verify_code_view).performClick()
        smsCode(server, "+85261234567")
    }

    @Test
    fun agreementTitlesFromThePassportBuilderAreShownAndLinked() {
        BJPassport.getInstance().passportBuilder.setPrivacyPolicyTitle("《个人信息保护政策》")
        val tips = login().findViewById<TextView>(R.id.pd_activity_login_privacy_policy_tips_tv).text as Spanned
        assertEquals("我已阅读并同意《用户协议》和《个人信息保护政策》", tips.toString())
        val links = tips.getSpans(0, tips.length, ClickableSpan::class.java).map { tips.getSpanStart(it) to tips.getSpanEnd(it) }
        // Worked offsets in "我已阅读并同意《用户协议》和《个人信息保护政策》": 《用户协议》 covers indices 7 to 12, giving span
        // 7 to 13 with an exclusive end; 和 sits at 13, and 《个人信息保护政策》 covers 14 to 23, giving 14
        // to 24. Sorting is needed because getSpans gives no order.
        assertEquals(listOf(7 to 13, 14 to 24), links.sortedBy { it.first })
    }

    @Test
    fun countryCodePickedAfterTheNumberPrefixesIt() {
        server.passport().addAccount("+8613900000005", "secret-123")
        val login = login()
        login.findViewById<EditText>(R.id.pd_fragment_verify_login_phone_number_et).setText("61234567")
        login.findViewById<View>(R.id.pd_fragment_verify_login_country_code_tv).performClick()
        pickCountry(login, "+852")
        val getCode = login.findViewById<View>(R.id.pd_fragment_verify_login_verify_code_view)
        // Choosing +852 after typing the 8-digit number re-checks it, so the button becomes
        // enabled without retyping.
        assertTrue(getCode.isEnabled)
        getCode.performClick()
        smsCode(server, "+85261234567")
        login.findViewById<View>(R.id.pd_fragment_verify_login_pwd_switch_tv).performClick()
        AppHarness.follow(login)
        login.findViewById<EditText>(R.id.pd_fragment_pwd_login_phone_number_et).setText("13900000005")
        login.findViewById<View>(R.id.pd_fragment_pwd_login_forget_pwd_tv).performClick()
        val reset = next() as PDForgetPwdActivity
        reset.findViewById<View>(R.id.pd_activity_forget_pwd_country_code_tv).performClick()
        // The reset screen is set back to +86 so its code goes to +8613900000005 rather than to a
        // +852 number.
        pickCountry(reset, "+86")
        reset.findViewById<View>(R.id.pd_activity_forget_pwd_verify_code_view).performClick()
        smsCode(server, "+8613900000005")
        login.findViewById<View>(R.id.pd_fragment_pwd_login_country_code_tv).performClick()
        // The password form is also set back to +86 before logging in, so the account's +86 number
        // is matched.
        pickCountry(login, "+86")
        login.findViewById<EditText>(R.id.pd_fragment_pwd_login_password_et).setText("secret-123")
        login.findViewById<CheckBox>(R.id.cb_protocol_enable).isChecked = true
        login.findViewById<View>(R.id.pd_fragment_pwd_login_tv).performClick()
        assertTrue(next() is MainActivity)
        assertSignedIn(server, "+8613900000005")
    }

    @Test
    fun passwordLoginRejectsWrongPassword() {
        server.passport().addAccount("+8613900000002", "secret-123")
        val login = login()
        login.findViewById<View>(R.id.pd_fragment_verify_login_pwd_switch_tv).performClick()
        AppHarness.follow(login)
        login.findViewById<EditText>(R.id.pd_fragment_pwd_login_phone_number_et).setText("13900000002")
        val pwd = login.findViewById<EditText>(R.id.pd_fragment_pwd_login_password_et)
        login.findViewById<CheckBox>(R.id.cb_protocol_enable).isChecked = true
        pwd.setText("secret-124")
        login.findViewById<View>(R.id.pd_fragment_pwd_login_tv).performClick()
        // A wrong password leaves the user on the screen with a toast, and the same form can then
        // be retried.
        awaitToast("账号或密码错误")
        pwd.setText("secret-123")
        login.findViewById<View>(R.id.pd_fragment_pwd_login_tv).performClick()
        assertTrue(next() is MainActivity)
        assertSignedIn(server, "+8613900000002")
    }

    @Test
    fun weChatLoginOfNewUserBindsPhoneThenOpensMain() {
        // Makes WeChat appear installed so that tapping the WeChat icon sends a request WeChat can
        // answer.
        WeChatApp.install()
        val login = login()
        login.findViewById<View>(R.id.pd_view_third_party_login_wx_iv).performClick()
        val request = WeChatApp.takeRequest()!!
        // The answer comes back as an intent that the harness starts, standing for WeChat's reply
        // naming the user alice.
        AppHarness.start(WeChatApp.answer(request, "alice"))
        // A WeChat user with no account is sent to phone binding before the main screen.
        val bind = next() as PDBindPhoneActivity
        assertFalse(AppHarness.visibleTexts(bind.window.decorView).contains("跳过")) // binding is forced
        bind.findViewById<EditText>(R.id.pd_activity_bind_phone_phone_number_et).setText("13700000003")
        bind.findViewById<View>(R.id.pd_activity_bind_phone_verify_code_view).performClick()
        val sent = smsCode(server, "+8613700000003")
        val code = bind.findViewById<EditText>(R.id.pd_activity_bind_phone_verify_code_et)
        code.setText(wrong(sent))
        bind.findViewById<View>(R.id.pd_activity_bind_phone_bind_tv).performClick()
        awaitToast("验证码错误或已过期")
        code.setText(sent)
        bind.findViewById<View>(R.id.pd_activity_bind_phone_bind_tv).performClick()
        assertTrue(next() is MainActivity)
        assertTrue(bind.isFinishing)
        // Binding attaches the WeChat id alice to the account created for the bound mobile.
        assertEquals("alice", server.passport().accountByMobile("+8613700000003").wechat)
        assertSignedIn(server, "+8613700000003")
    }

    @Test
    fun forgottenPasswordIsResetThenLogsIn() {
        val account = server.passport().addAccount("+8613600000004", "old-pass-1")
        val login = login()
        login.findViewById<View>(R.id.pd_fragment_verify_login_pwd_switch_tv).performClick()
        AppHarness.follow(login)
        login.findViewById<EditText>(R.id.pd_fragment_pwd_login_phone_number_et).setText("13600000004")
        login.findViewById<View>(R.id.pd_fragment_pwd_login_forget_pwd_tv).performClick()
        val reset = next() as PDForgetPwdActivity
        reset.findViewById<View>(R.id.pd_activity_forget_pwd_verify_code_view).performClick()
        // The server-sent code is typed straight into the field, so this test relies on the right
        // code being accepted first time.
        reset.findViewById<EditText>(R.id.pd_activity_forget_pwd_verify_code_et).setText(smsCode(server, "+8613600000004"))
        val one = reset.findViewById<EditText>(R.id.pd_activity_forget_pwd_one_password_et)
        val two = reset.findViewById<EditText>(R.id.pd_activity_forget_pwd_two_password_et)
        val complete = reset.findViewById<View>(R.id.pd_activity_forget_pwd_complete_tv)
        // "short12" has 7 characters, one below the 8 to 20 range shown in the error toast.
        one.setText("short12"); two.setText("short12")
        complete.performClick()
        awaitToast("密码格式不正确（8-20位）")
        Thread.sleep(1_000) // the complete button takes one click a second
        one.setText("new-pass-2"); two.setText("new-pass-2")
        complete.performClick()
        awaitToast("密码重置成功，已为你登录")
        assertTrue(next() is MainActivity)
        // account is the server's own record from addAccount, so reading its password shows the
        // reset took effect.
        assertEquals("new-pass-2", account.password)
        assertSignedIn(server, "+8613600000004")
    }

    @Test
    fun oneKeyLoginIsNotAvailable() {
        val login = login()
        // The theme config built from the login screen is set before the auth opens.
        BJPassport.getInstance().setOneKeyAuthThemeConfig(PDUIUtils.getCJSConfig(login))
        var status: Int? = null
        // The first callback records the status code; the second calls fail, so reaching the
        // success path ends the test.
        BJPassport.getInstance().openOneKeyLoginAuth(false, { code, _ -> status = code }, { _, _ -> fail() })
        AppHarness.waitFor { status != null }
        assertEquals(OneKeyLoginManager.CODE_UNAVAILABLE, status)
        // With one-key login unavailable, the SMS-code login stays on screen as the fallback.
        assertTrue(AppHarness.visibleTexts(login.window.decorView).contains("验证码登录"))
    }
}
