/*
 * Fetches the stage-to-publisher map from the repository and publishes it on
 * stageAndPublisherLivedata for SelectDictionaryActivity. A failure is only logged, so the
 * LiveData keeps whatever value it already had.
 */
package com.valdenix.ai.activity

import androidx.lifecycle.MutableLiveData

import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.GetJxwCommonRequest
import com.valdenix.ai.vo.PublisherItemData

import java.util.LinkedHashMap

class SelectDictionaryViewModel : BaseViewModel() {

    private val TAG = "SelectDictionaryViewMod"
    private val jxwApi: IJxwApiRepository = JxwApiRepository.getInstance()

    val stageAndPublisherLivedata = MutableLiveData<LinkedHashMap<String, List<PublisherItemData>>>()

    fun getStageAndPublisher() {
        jxwApi.getStageAndPublisher(
            GetJxwCommonRequest(
                System.currentTimeMillis().toString(),
                System.currentTimeMillis().toString()
            )
        )
            .ioToMain()
            .subscribe({
                stageAndPublisherLivedata.value = it
            }, { Blog.e(TAG, "getStageAndPublisher failed ${it.message}") })
            .addTo(mDispose)
    }
}
