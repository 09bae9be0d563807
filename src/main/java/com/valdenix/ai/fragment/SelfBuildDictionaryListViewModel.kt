/*
 * Builds a request for one page of self-built dictionaries and returns the repository's
 * Observable, passed through ioToMain, for the fragment to subscribe to.
 */
package com.valdenix.ai.fragment

import com.valdenix.ai.common.Constant
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.vo.GetSelfBuildDictionaryRequest
import com.valdenix.ai.vo.SelfBuildDictionaryData
import io.reactivex.Observable

class SelfBuildDictionaryListViewModel : BaseViewModel() {
    private val gtApi: GtApiRepository = GtApiRepository.getInstance()

    /**
     * Each page asks for 20 items of the SELF_BUILD type. The fragment treats fewer than 20 as the
     * last page, so both numbers must change together.
     */
    fun getSelfBuildData(pageNum: Int): Observable<List<SelfBuildDictionaryData>> {
        return gtApi.getSelfBuildDictionaryList(
            GetSelfBuildDictionaryRequest(
                pageNum,
                20,
                Constant.DictionaryType.SELF_BUILD.type
            )
        )
            .ioToMain()
    }
}
