/*
 * Acts as the about screen's view model and keeps the shared GtApiRepository instance for
 * requests.
 */
package com.valdenix.ai.activity

import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.GtApiRepository

class AboutViewModel : BaseViewModel() {

    val gtApi = GtApiRepository.getInstance()

    fun checkNewVersion(){

    }

}
