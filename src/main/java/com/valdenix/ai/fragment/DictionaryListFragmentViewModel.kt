/*
 * Passes dictionary list requests from the fragment straight to the shared JxwApiRepository and
 * returns its Observable unchanged.
 */
package com.valdenix.ai.fragment

import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.DictionaryList
import com.valdenix.ai.vo.DictionaryListRequest
import io.reactivex.Observable

/**
 *  字典
 */
class DictionaryListFragmentViewModel: BaseViewModel() {

    /**
     * The single shared repository instance; subscribing and disposing are left to the caller.
     */
    private val jxwApi: IJxwApiRepository = JxwApiRepository.instance

    fun getDictionaryList(request: DictionaryListRequest): Observable<DictionaryList> {
        return jxwApi.getDictionaryList(request)
    }
}
