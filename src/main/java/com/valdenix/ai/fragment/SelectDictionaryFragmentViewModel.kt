package com.valdenix.ai.fragment

import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.DictionaryList
import com.valdenix.ai.vo.DictionaryListRequest
import io.reactivex.Observable

/**
 * Gives the fragment the repository's dictionary-list observable; this class does no thread
 * switching, which the fragment adds with ioToMain.
 */
class SelectDictionaryFragmentViewModel : BaseViewModel() {

    private val jxwApi: IJxwApiRepository = JxwApiRepository.getInstance()

    fun getDictionaryList(request: DictionaryListRequest): Observable<DictionaryList> = jxwApi.getDictionaryList(request)
}
