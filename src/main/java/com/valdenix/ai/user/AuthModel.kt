/*
 * Persistent holder of login state, where each setter assigns the value and saves. onClean resets
 * the auth info, user id and profile to empty defaults, and each reset saves again through its
 * setter.
 */
package com.valdenix.ai.user

import com.ixtavan.passport.core.model.AuthModel as BJPassportModel
import com.ixtavan.passport.core.model.UserInfo
import com.valdenix.ai.library.storage.BaseModel
import com.valdenix.ai.vo.UserInfoResponse

/**
 * desc:用户授权信息
 */
@Suppress("PropertyName", "NonAsciiCharacters")
class AuthModel : BaseModel() {

    var passportAuthInfo: BJPassportModel = BJPassportModel()
        set(value) {
            field = value
            save()
        }

    var userId: String = ""
        set(value) {
            field = value
            save()
        }

    var userInfo: UserInfoResponse = UserInfoResponse()
        set(value) {
            field = value
            save()
        }

    var passportUserInfo: UserInfo? = null
        set(value) {
            field = value
            save()
        }

    /**
     * passportUserInfo is not reset here, so it keeps its value after a clean.
     */
    override fun onClean() {
        super.onClean()
        passportAuthInfo = BJPassportModel()
        userId = ""
        userInfo = UserInfoResponse()
    }

}
