/*
 * Loads the user's profile and saves single profile fields through the API repository, and
 * publishes the results as LiveData. A loaded profile is also stored in AuthManager and sent to
 * analytics. Both requests go through ioToMain, and their subscriptions are added to mDispose. A
 * failed request is only logged, so neither LiveData changes on error.
 */
package com.valdenix.ai.activity

import androidx.lifecycle.MutableLiveData

import com.valdenix.ai.analytics.AnalyticsManager
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.vo.UserInfoResponse

class MyInformationViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "MyInformationViewModel"
    }
    private val gtApi = GtApiRepository.getInstance()
    val userInformationLiveData = MutableLiveData<UserInfoResponse>()
    val saveSuccessLiveData = MutableLiveData<Boolean>()

    fun getMyInformation() {
        gtApi.getUserInfo().ioToMain().subscribe({ userInformation ->
            // 设置用户信息
            AuthManager.getInstance().userInfo = userInformation
            // AuthManager is updated first, so observers that read it see the same profile as the
            // LiveData value.
            userInformationLiveData.value = userInformation
            AnalyticsManager.setPeopleVariable(userInformation)
        }, { e ->
            Blog.e(TAG, "getMyInformation fail ${e.message}")
        }).addTo(mDispose)
    }

    /**
     * Sends a map with one entry, type to content. On success it sets true, so each later save
     * sets the same value again.
     */
    fun saveUserInfo(type: String, content: String) {
        val params = mutableMapOf<String, String>().apply {
            put(type, content)
        }
        gtApi.saveUserInfo(params).ioToMain().subscribe({
            saveSuccessLiveData.value = true
        }, { e ->
            Blog.e(TAG, "saveUserInfo fail $type $content")
        }).addTo(mDispose)
    }
}
