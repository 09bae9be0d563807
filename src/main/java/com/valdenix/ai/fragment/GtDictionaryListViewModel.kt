/*
 * Requests one page of recommended books from the repository, 20 items per page, and applies
 * ioToMain to the returned Observable.
 */
package com.valdenix.ai.fragment

import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.vo.BookRecommendResponse
import com.valdenix.ai.vo.GtDictionaryListRequest
import io.reactivex.Observable

class GtDictionaryListViewModel : BaseViewModel() {

    private val gtApi = GtApiRepository.getInstance()

    /**
     * The fragment's end-of-list check compares against this same 20.
     */
    fun getGtDictionaryList(page: Int): Observable<List<BookRecommendResponse>> = gtApi.getGtDictionaryList(
        GtDictionaryListRequest(
            page,
            20
        )
    ).ioToMain()
}
