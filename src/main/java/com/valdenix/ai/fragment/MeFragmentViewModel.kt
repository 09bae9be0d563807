/*
 * Loads the signed-in user's profile and study summary from the API repository and publishes each
 * result through its own LiveData for the screen to observe. Each call runs off the main thread
 * and delivers its result on the main thread. Each subscription joins the base class's disposable
 * container. A failure is only logged, so observers simply get no new value.
 */
package com.valdenix.ai.fragment

import androidx.lifecycle.MutableLiveData
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.vo.MyInfoResponse
import com.valdenix.ai.vo.UserInfoResponse

class MeFragmentViewModel : BaseViewModel() {

    private val gtApi = GtApiRepository.instance

    val userInformationLiveData = MutableLiveData<UserInfoResponse>()
    fun getMyInformation(){
       // The profile is stored on the shared AuthManager before observers are notified, so other
       // code reading it sees the same value the screen shows.
       val subscription = gtApi.getUserInfo().ioToMain().subscribe({
            AuthManager.instance.userInfo = it
            userInformationLiveData.setValue(it)
        },{
            Blog.e(TAG, "getMyInformation failde ${it.message}")
        })
        // Adding the subscription to mDispose ties it to the base view model's cleanup.
        subscription.addTo(mDispose)
    }

    val myInfo = MutableLiveData<MyInfoResponse>()
    fun getMyStudyInfo(){
        val subscription = gtApi.myInfo().ioToMain().subscribe({
            myInfo.setValue(it)
        },{
            Blog.e(TAG, "myInfo failed ${it.message}")
        })
        subscription.addTo(mDispose)
    }
    companion object{
        private const val TAG = "MeFragmentViewModel"
    }
}
