/*
 * Covers the account security hub and the screens reached from it: changing the password, checking
 * the old phone then binding a new one, binding and unbinding WeChat, and the passport's
 * three-step account cancel. The helpers sign in through the launched app and open the hub or the
 * cancel screen by intent. They wait until the masked phone has loaded, or they move the cancel
 * flow to its second step. The tests drive real views, read codes from the test server, and check
 * the server's account records and the passport's login state. Two of the cancel tests check that
 * recreating or destroying the screen in mid-flow does not lose the step or the sign-out.
 */
package com.ixtavan.passport.ui.activity.security

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ixtavan.passport.PassportSteps.awaitToast
import com.ixtavan.passport.PassportSteps.next
import com.ixtavan.passport.PassportSteps.openSettings
import com.ixtavan.passport.PassportSteps.pickCountry
import com.ixtavan.passport.PassportSteps.smsCode
import com.ixtavan.passport.PassportSteps.wrong
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.ui.activity.PDCancelAccountActivity
import com.ixtavan.passport.ui.activity.modifyPhone.PDBindNewPhoneActivity
import com.ixtavan.passport.ui.activity.modifyPhone.PDModifyPhoneActivity
import com.ixtavan.passport.ui.activity.modifypwd.PDModifyPwdActivity
import com.valdenix.ai.R
import com.valdenix.ai.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.AppHarness
import standin.AppTest
import standin.WeChatApp

/** The account security hub, password, phone, WeChat binding, the passport's cancel. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PDAccountSecurityActivityTest : AppTest() {
    @Before
    fun setUp() {
        // Without this, a sign-in left by an earlier test in the same JVM would carry into this
        // one.
        AuthManager.instance.clear() // a fresh process: the app's AuthManager keeps its model in memory
    }

    /**
     * Shorthands for the hub's phone and WeChat status labels, which the tests read after
     * asynchronous loads.
     */
    private fun PDAccountSecurityActivity.phoneLabel() = findViewById<TextView>(R.id.pd_activity_account_security_modify_phone_number_tv)
    private fun PDAccountSecurityActivity.weChatLabel() = findViewById<TextView>(R.id.pd_activity_account_security_bind_wechat_tv)

    /** Signs in with [phone] and opens the hub by its intent once it shows the account. */
    private fun hub(phone: String): PDAccountSecurityActivity {
        // Signing in first is needed; the hub shows the signed-in account's masked number.
        AppHarness.signIn(server, AppHarness.launch(), phone)
        val hub = AppHarness.start(Intent(RuntimeEnvironment.getApplication(), PDAccountSecurityActivity::class.java)) as PDAccountSecurityActivity
        // The label gets the masked number only after the account loads, so a "****" in it marks
        // the hub as ready.
        AppHarness.waitFor { hub.phoneLabel().text.contains("****") }
        return hub
    }

    /** Signs in with [phone] ("138...") and opens the passport's cancel on it, agreed to step two; returns its controller. */
    private fun cancelAtStepTwo(phone: String): ActivityController<PDCancelAccountActivity> {
        AppHarness.signIn(server, AppHarness.launch(), phone)
        // The extras pass both the real and the masked mobile; for 13800000016 they are
        // +8613800000016 and +86138****0016, built from the first 3 and last 4 digits.
        val controller = Robolectric.buildActivity(PDCancelAccountActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PDCancelAccountActivity::class.java)
            .putExtra("real_mobile", "+86$phone").putExtra("security_mobile", "+86${phone.take(3)}****${phone.takeLast(4)}")).setup()
        // Step one's next button stays disabled until the agreement is checked, as the three-step
        // test asserts.
        controller.get().findViewById<CheckBox>(R.id.pd_fragment_cancel_account_step_one_agree_cb).isChecked = true
        controller.get().findViewById<View>(R.id.pd_fragment_cancel_account_step_one_next_tv).performClick()
        // follow lets the move to step two finish before the controller is handed back.
        AppHarness.follow(controller.get())
        return controller
    }

    /** Passes step two of [cancel] with the code sent to [mobile] ("+86..."); returns step three's cancel button. */
    private fun passStepTwo(cancel: PDCancelAccountActivity, mobile: String): View {
        cancel.findViewById<View>(R.id.pd_fragment_cancel_account_step_two_verify_code_view).performClick()
        cancel.findViewById<EditText>(R.id.pd_fragment_cancel_account_step_two_verify_code_et).setText(smsCode(server, mobile))
        cancel.findViewById<View>(R.id.pd_fragment_cancel_account_step_two_next_tv).performClick()
        var cancelTv: View? = null
        // Step three's button appears only after the server accepts the code, so the wait polls
        // for it and keeps the view it finds.
        AppHarness.waitFor { cancel.findViewById<View?>(R.id.pd_fragment_cancel_account_step_three_cancel_tv)?.also { cancelTv = it } != null }
        return cancelTv!!
    }

    @Test
    fun settingsShowAccountSecurityStatus() {
        val settings = openSettings(AppHarness.signIn(server, AppHarness.launch(), "13800000011"))
        settings.findViewById<View>(R.id.rl_account_and_safe).performClick()
        val hub = next() as PDAccountSecurityActivity
        AppHarness.waitFor { hub.phoneLabel().text.isNotEmpty() && hub.weChatLabel().text.isNotEmpty() }
        // The status shows the number masked as prefix, first three digits, four stars, last four:
        // +8613800000011 shows as +86138****0011. 去绑定 means no WeChat is bound.
        assertEquals("+86138****0011", hub.phoneLabel().text.toString())
        assertEquals("去绑定", hub.weChatLabel().text.toString())
    }

    @Test
    fun passwordChangeNeedsEightCharacters() {
        val hub = hub("13800000012")
        hub.findViewById<View>(R.id.pd_activity_account_security_set_login_pwd_rl).performClick()
        val screen = next() as PDModifyPwdActivity
        assertEquals("+86138****0012", screen.findViewById<TextView>(R.id.pd_activity_modify_pwd_phone_number_tv).text.toString())
        screen.findViewById<View>(R.id.pd_activity_modify_pwd_verify_code_view).performClick()
        screen.findViewById<EditText>(R.id.pd_activity_modify_pwd_verify_code_et).setText(smsCode(server, "+8613800000012"))
        val one = screen.findViewById<EditText>(R.id.pd_activity_modify_pwd_one_password_et)
        val two = screen.findViewById<EditText>(R.id.pd_activity_modify_pwd_two_password_et)
        val complete = screen.findViewById<View>(R.id.pd_activity_modify_pwd_complete_tv)
        // "1234567" has 7 characters and is refused by the 8-to-20 rule.
        one.setText("1234567"); two.setText("1234567")
        complete.performClick()
        awaitToast("密码格式不正确（8-20位）")
        Thread.sleep(1_000) // the complete button takes one click a second
        one.setText("pass-word-9"); two.setText("pass-word-9")
        complete.performClick()
        awaitToast("密码修改成功")
        assertTrue(screen.isFinishing)
        // The server's stored password must equal the new one, so the change reached the server
        // and did not stop at the screen.
        assertEquals("pass-word-9", server.passport().accountByMobile("+8613800000012").password)
    }

    @Test
    fun phoneChangeChecksOldNumberThenBindsNewOne() {
        val hub = hub("13800000013")
        // Kept as the server's live record, so the later mobile change can be read straight from
        // it.
        val account = server.passport().accountByMobile("+8613800000013")
        hub.findViewById<View>(R.id.pd_activity_account_security_modify_phone_number_rl).performClick()
        val old = next() as PDModifyPhoneActivity
        assertEquals("当前手机号：+86138****0013", old.findViewById<TextView>(R.id.pd_activity_modify_phone_number_tv).text.toString())
        old.findViewById<View>(R.id.pd_activity_modify_phone_verify_code_view).performClick()
        val sent = smsCode(server, "+8613800000013")
        val code = old.findViewById<EditText>(R.id.pd_activity_modify_phone_verify_code_et)
        code.setText(wrong(sent))
        old.findViewById<View>(R.id.pd_activity_modify_phone_next_tv).performClick()
        // The old-number check rejects a wrong code with a toast, and the same screen can be
        // retried.
        awaitToast("验证码错误")
        code.setText(sent)
        old.findViewById<View>(R.id.pd_activity_modify_phone_next_tv).performClick()
        val new = next() as PDBindNewPhoneActivity
        new.findViewById<View>(R.id.pd_activity_bind_new_phone_country_code_tv).performClick()
        pickCountry(new, "+852")
        new.findViewById<EditText>(R.id.pd_activity_bind_new_phone_number_et).setText("61234568")
        new.findViewById<View>(R.id.pd_activity_bind_new_phone_verify_code_view).performClick()
        new.findViewById<EditText>(R.id.pd_activity_bind_new_phone_verify_code_et).setText(smsCode(server, "+85261234568"))
        new.findViewById<View>(R.id.pd_activity_bind_new_phone_bind_tv).performClick()
        // A successful bind closes both the new-number and the old-number screens.
        AppHarness.waitFor { new.isFinishing && old.isFinishing }
        // A +852 number is shown with no leading digits: +85261234568 shows as +852****4568.
        AppHarness.waitFor { hub.phoneLabel().text.toString() == "+852****4568" }
        assertEquals("+85261234568", account.mobile)
    }

    @Test
    fun weChatIsBoundUnlessTakenThenUnbound() {
        // Another account already owns the WeChat id carol, so binding carol to this account must
        // be refused.
        server.passport().addAccount("+8613900000014", "other-pass").wechat = "carol"
        WeChatApp.install()
        val hub = hub("13800000014")
        val row = hub.findViewById<View>(R.id.pd_activity_account_security_bind_wechat_rl)
        row.performClick()
        AppHarness.start(WeChatApp.answer(WeChatApp.takeRequest()!!, "carol"))
        awaitToast("该微信已绑定其他账号")
        // A refused bind leaves the label at 去绑定.
        assertEquals("去绑定", hub.weChatLabel().text.toString())
        row.performClick()
        AppHarness.start(WeChatApp.answer(WeChatApp.takeRequest()!!, "bob"))
        awaitToast("绑定成功")
        assertEquals("已绑定", hub.weChatLabel().text.toString())
        assertEquals("bob", server.passport().accountByMobile("+8613800000014").wechat)
        row.performClick()
        // Clicking the row while it is bound asks for confirmation; the positive button carries
        // out the unbind.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pd_view_common_dialog_1_positive_tv).performClick()
        awaitToast("解绑成功")
        assertEquals("去绑定", hub.weChatLabel().text.toString())
        assertNull(server.passport().accountByMobile("+8613800000014").wechat)
    }

    @Test
    fun passportCancelTakesThreeSteps() {
        AppHarness.signIn(server, AppHarness.launch(), "13800000015")
        val uid = server.passport().accountByMobile("+8613800000015").uid
        val cancel = AppHarness.start(Intent(RuntimeEnvironment.getApplication(), PDCancelAccountActivity::class.java)
            .putExtra("real_mobile", "+8613800000015").putExtra("security_mobile", "+86138****0015"))
        val next1 = cancel.findViewById<View>(R.id.pd_fragment_cancel_account_step_one_next_tv)
        // Step one's next button is disabled until the agreement is checked.
        assertFalse(next1.isEnabled)
        cancel.findViewById<CheckBox>(R.id.pd_fragment_cancel_account_step_one_agree_cb).isChecked = true
        next1.performClick()
        AppHarness.follow(cancel)
        assertEquals("+86138****0015", cancel.findViewById<TextView>(R.id.pd_fragment_cancel_account_step_two_phone_number_tv).text.toString())
        cancel.findViewById<View>(R.id.pd_fragment_cancel_account_step_two_verify_code_view).performClick()
        val sent = smsCode(server, "+8613800000015")
        val code = cancel.findViewById<EditText>(R.id.pd_fragment_cancel_account_step_two_verify_code_et)
        code.setText(wrong(sent))
        cancel.findViewById<View>(R.id.pd_fragment_cancel_account_step_two_next_tv).performClick()
        awaitToast("验证码错误")
        code.setText(sent)
        cancel.findViewById<View>(R.id.pd_fragment_cancel_account_step_two_next_tv).performClick()
        var cancelTv: View? = null
        AppHarness.waitFor { cancel.findViewById<View?>(R.id.pd_fragment_cancel_account_step_three_cancel_tv)?.also { cancelTv = it } != null }
        cancelTv!!.performClick()
        // The result dialog appears after the server answers; the wait holds until its confirm
        // button is actually shown.
        AppHarness.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.pd_view_common_dialog_2_confirm_tv)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(AppHarness.visibleTexts(dialog.window!!.decorView).contains("注销成功"))
        dialog.findViewById<View>(R.id.pd_view_common_dialog_2_confirm_tv).performClick()
        assertTrue(cancel.isFinishing)
        // The server no longer has an account under the old uid.
        assertNull(server.passport().account(uid))
        assertFalse(BJPassport.getInstance().isLogin)
        // The stored auth model is empty or absent after the cancel; the elvis maps a null read to
        // "" so both count.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("bj_passport", 0).getString("auth_model", "") ?: "")
    }

    @Test
    fun passportCancelKeepsItsStepWhenRecreated() {
        // Recreating at step two must keep the step: step one's button is gone and the title reads
        // 验证手机号.
        val cancel = AppHarness.follow(cancelAtStepTwo("13800000016").recreate().get()) as PDCancelAccountActivity
        assertNull(cancel.findViewById<View?>(R.id.pd_fragment_cancel_account_step_one_next_tv))
        assertEquals("验证手机号", cancel.findViewById<TextView>(R.id.pd_activity_base_title_tv).text.toString())
        passStepTwo(cancel, "+8613800000016")
    }

    @Test
    fun passportCancelLeftBeforeItsAnswerStillSignsOut() {
        val controller = cancelAtStepTwo("13800000017")
        val uid = server.passport().accountByMobile("+8613800000017").uid
        passStepTwo(controller.get(), "+8613800000017").performClick()
        // The screen is destroyed right after the cancel click, before the server's answer can
        // reach it.
        controller.pause().stop().destroy()
        // The account is still deleted and the passport signed out, so the outcome does not depend
        // on the screen staying alive.
        AppHarness.waitFor { server.passport().account(uid) == null && !BJPassport.getInstance().isLogin }
    }
}
