/*
 * Bridges passport login events to the app: on construction the object registers itself with the
 * BJPassport singleton as login, bind, cancel-account and token-expired listener. Each onLogin
 * call, successful or not, leads to getUserInfo, which shows the shared loading dialog and fetches
 * the profile through PassportApi. On success it stores the profile in AuthManager, records the
 * uid in AppConfig and CrashReport, then starts MainActivity. A token expiry hides that same
 * dialog and sends the user to the passport login page.
 */
package com.valdenix.ai.main

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.core.PDConst
import com.ixtavan.passport.core.api.ApiException
import com.ixtavan.passport.core.api.IHttpResponse
import com.ixtavan.passport.core.api.PassportApi
import com.ixtavan.passport.core.listener.OnBindListener
import com.ixtavan.passport.core.listener.OnCancelAccountListener
import com.ixtavan.passport.core.listener.OnLoginListener
import com.ixtavan.passport.core.listener.OnTokenExpiredListener
import com.ixtavan.passport.core.model.AuthModel
import com.ixtavan.passport.core.model.UserInfo
import com.ixtavan.passport.ui.PDPageRouter
import com.ixtavan.passport.ui.utils.DialogUtils
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.user.AuthManager
import com.tencent.bugly.crashreport.CrashReport

class LoginPrompt(val context: Context) : OnLoginListener, OnBindListener,
    OnCancelAccountListener, OnTokenExpiredListener {
    /**
     * Created once and shared: getUserInfo shows it, and its success path, its failure path and
     * onTokenExpired all hide this same instance.
     */
    val dialog: AlertDialog = DialogUtils.createLoading(context)
    private val loginApi: PassportApi = PassportApi()

    init {
        // Registering in init means callbacks can arrive as soon as construction finishes, before
        // any other method is called.
        BJPassport.getInstance().addOnLoginListener(this)
        BJPassport.getInstance().addOnBindListener(this)
        BJPassport.getInstance().addOnCancelAccountListener(this)
        BJPassport.getInstance().addOnTokenExpiredListener(this)
    }

    override fun onLogin(isSuccess: Boolean, authModel: AuthModel) {
        Blog.i(
            "tag_login",
            "$TAG passport onLogin isSuccess=$isSuccess"
        )
        if (isSuccess) {
            Blog.i(
                "tag_login",
                "$TAG passport 登录成功"
            )
            // Only a successful login replaces the stored auth model; a failed one leaves any
            // earlier value in place.
            AuthManager.instance.passportAuthInfo = authModel
            Blog.i(
                "tag_login",
                "$TAG passport start MainActivity"
            )
        }
        getUserInfo()
    }

    override fun onBind(
        isSuccess: Boolean,
        registerType: PDConst.RegisterType?,
        authModel: AuthModel?
    ) {
    }

    override fun onCancelAccount(isSuccess: Boolean) {
    }

    override fun onTokenExpired() {
        // Hiding first keeps a spinner left by a pending getUserInfo from staying over the login
        // page.
        DialogUtils.hideLoading(dialog)
        PDPageRouter.navigateToLogin(context)
    }

    private fun getUserInfo() {
        DialogUtils.showLoading(context, dialog)
        loginApi.getUserInfo(object : IHttpResponse<UserInfo> {
            override fun onSuccess(userInfo: UserInfo) {
                Blog.i(
                    "tag_login",
                    "$TAG passport 获取用户信息成功 当前登录用户$userInfo"
                )
                DialogUtils.hideLoading(dialog)
                AuthManager.instance.passportUserInfo = userInfo
                // The uid goes to AppConfig and the crash reporter before MainActivity starts, so
                // the next screen already sees it.
                AppConfig.userId = userInfo.uid
                CrashReport.setUserId(userInfo.uid)
                Blog.i(
                    "tag_login",
                    "$TAG 设置用户唯一id${AppConfig.userId}"
                )
                Blog.i(
                    "tag_login",
                    "$TAG passport start MainActivity"
                )
                context.startActivity(Intent(context, MainActivity::class.java))
            }

            override fun onFailed(e: ApiException) {
                Blog.i(
                    "tag_login",
                    "$TAG passport 获取用户信息失败"
                )
                DialogUtils.hideLoading(dialog)
            }
        })
    }

    fun navigateToLogin() {
        PDPageRouter.navigateToLogin(context)
    }

    companion object {
        const val TAG: String = "LoginPrompt"
    }
}
