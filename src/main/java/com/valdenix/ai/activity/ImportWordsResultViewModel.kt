/*
 * Wraps two API repositories: one fetches word details and the other adds words to a book. Each
 * call is returned as an Observable with ioToMain applied.
 */
package com.valdenix.ai.activity

import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.repo.IGtApiRepository
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.AddWordsRequest
import com.valdenix.ai.vo.WordDetailData
import com.valdenix.ai.vo.WordsDetailRequest
import io.reactivex.Observable

class ImportWordsResultViewModel : BaseViewModel() {

    private val gtApi: IGtApiRepository = GtApiRepository.getInstance()
    private val jxwApi: IJxwApiRepository = JxwApiRepository.getInstance()

    fun getWordDetails(requestWords: List<String>): Observable<List<WordDetailData>> {
        // The words are joined with Kotlin's default separator, so [apple, pear] becomes "apple,
        // pear". Both leading arguments are the current time in milliseconds as text, read
        // separately.
        return jxwApi.getWordDetails(
                WordsDetailRequest(
                        System.currentTimeMillis().toString(),
                        System.currentTimeMillis().toString(),
                        requestWords.joinToString()
                )).ioToMain()
    }

    fun addWords(bookId: Int, wordsList: List<String>): Observable<Any> {
        return gtApi.addBookWords(AddWordsRequest(bookId, wordsList)).ioToMain()
    }

}
