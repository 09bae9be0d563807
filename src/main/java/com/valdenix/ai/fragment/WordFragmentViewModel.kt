/*
 * Wraps two requests to the server repository as observables, using ioToMain for threading. One
 * returns the recommended dictionary list. The other returns a list of self-built dictionaries.
 * The view model keeps no state of its own besides the repository instance.
 */
package com.valdenix.ai.fragment

import com.valdenix.ai.common.Constant
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.vo.BookRecommendResponse
import com.valdenix.ai.vo.GetSelfBuildDictionaryRequest
import com.valdenix.ai.vo.SelfBuildDictionaryData
import io.reactivex.Observable

class WordFragmentViewModel : BaseViewModel() {
    private val gtApi = GtApiRepository.getInstance()
    fun getGtRecommendList(): Observable<List<BookRecommendResponse>> {
        return ioToMain(gtApi.getRecommendDictionaryList())
    }

    fun getSelfBuildData(): Observable<List<SelfBuildDictionaryData>> {
        // The request arguments are fixed, so every call sends the same request for the self-built
        // type.
        return ioToMain(
            gtApi.getSelfBuildDictionaryList(
                GetSelfBuildDictionaryRequest(
                    1,
                    6,
                    Constant.DictionaryType.SELF_BUILD.type
                )
            )
        )
    }
}
