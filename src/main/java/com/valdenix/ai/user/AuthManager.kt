/*
 * Keeps the signed-in user's passport auth data, user id and profile in one preferences-backed
 * AuthModel, shared through a lazily created singleton. Property setters pass straight through to
 * the model, which saves on each assignment. reLogin tears the session down in order: passport
 * logout, GrowingIO user id cleared, local data wiped, all activities finished, then the login
 * screen started.
 */
package com.valdenix.ai.user

import android.content.Intent
import com.ixtavan.passport.core.BJPassport
import com.ixtavan.passport.core.model.AuthModel as BJPassportModel
import com.ixtavan.passport.core.model.UserInfo
import com.ixtavan.passport.ui.activity.PDLoginActivity
import com.blankj.utilcode.util.ActivityUtils
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.storage.BaseModelManager
import com.valdenix.ai.library.storage.PreferencesStorage
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.vo.UserInfoResponse
import com.growingio.android.sdk.collection.GrowingIO

/**
 * desc:用户授权信息
 */
class AuthManager :
    BaseModelManager<AuthModel>(AuthModel::class.java, PreferencesStorage.getInstance("auth_manager")) {

    var passportAuthInfo: BJPassportModel
        get() = model.passportAuthInfo
        set(value) {
            model.passportAuthInfo = value
        }

    var userId: String
        get() = model.userId
        set(value) {
            model.userId = value
        }

    var userInfo: UserInfoResponse
        get() = model.userInfo
        set(value) {
            model.userInfo = value
        }

    var passportUserInfo: UserInfo?
        get() = model.passportUserInfo
        set(value) {
            model.passportUserInfo = value
        }

    /**
     * Empty string when the passport info has no token or no access token, so callers never get
     * null.
     */
    val accessToken: String
        get() = passportAuthInfo.token?.accessToken ?: ""

    fun clear() {
        Blog.i(TAG, "clear")
        model.clean()
        storage.clear(AuthModel::class.java)
    }

    /**
     * 清掉登录态信息后退出到登录页
     */
    fun reLogin() {
        BJPassport.getInstance().logout()             //退出登录
        GrowingIO.getInstance().clearUserId()           //清理GrowingIO用户ID
        clear()                                         //清本地用户数据
        // All activities are finished before the login activity starts, so none of the old screens
        // remain under it.
        ActivityUtils.finishAllActivities()
        ActivityUtils.startActivity(Intent(AppConfig.getApplication(), PDLoginActivity::class.java))
    }

    companion object {

        private const val TAG = "AuthManager"

        @JvmName("instanceForKotlin") fun getInstance() = instance
        /**
         * Unlike AppConfigManager, one instance serves every account because the storage name is
         * fixed at "auth_manager".
         */
        @JvmStatic
        val instance: AuthManager by lazy {
            AuthManager()
        }
    }
}
