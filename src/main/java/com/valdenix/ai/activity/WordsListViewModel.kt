/*
 * Builds the request for one page of a book's words, always with a page size of 20, and returns
 * the repository's Observable without subscribing to it. The caller decides the threading and
 * handles the result.
 */
package com.valdenix.ai.activity

import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.WordsListRequest
import com.valdenix.ai.vo.WordsListResponse

import io.reactivex.Observable

class WordsListViewModel : BaseViewModel() {
    private val jxwApi: IJxwApiRepository = JxwApiRepository.getInstance()

    companion object {
        private const val TAG = "WordsListViewModel"
    }

    fun getWordsList(page: Int, bookId: String): Observable<WordsListResponse> {
        return jxwApi.getWordsList(
            WordsListRequest(System.currentTimeMillis().toString(), System.currentTimeMillis().toString(), page.toString(), "20", bookId)
        )
    }
}
