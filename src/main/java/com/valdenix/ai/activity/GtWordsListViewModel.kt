/*
 * Keeps the queue of word strings for the words list screen and wraps the repositories it reads.
 * One gives a book's recommended words, the other their details, which are fetched in batches
 * drained from the queue.
 */
package com.valdenix.ai.activity

import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.repo.IGtApiRepository
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.WordDetailData
import com.valdenix.ai.vo.WordsDetailRequest
import io.reactivex.Observable

class GtWordsListViewModel : BaseViewModel() {
    private val jxwApi: IJxwApiRepository = JxwApiRepository.getInstance()
    private val gtApi: IGtApiRepository = GtApiRepository.getInstance()

    var mWordsList: MutableList<String> = mutableListOf()

    fun getRecommendWordList(bookId: Int): Observable<MutableList<String>> {
        // Flattens every entry's word list into one list in order, e.g. entries [a, b] and [c]
        // give [a, b, c], and makes it the new queue.
        return gtApi.getRecommendWordsHeader(bookId).ioToMain().map {
            val newList: MutableList<String> = mutableListOf()
            it.wordInfo.forEach { info ->
                info.word.forEach { word ->
                    newList.add(word)
                }
            }
            mWordsList = newList
            return@map newList
        }
    }

    fun getWordDetails(requestWords: List<String>): Observable<List<WordDetailData>> {
        // Words are sent as one string joined with the default ", " separator, e.g. [apple, pear]
        // becomes "apple, pear".
        return jxwApi.getWordDetails(
            WordsDetailRequest(
                timestamp = System.currentTimeMillis()
                    .toString(), // Unix时间戳（ms），精确到毫秒
                nonce = System.currentTimeMillis()
                    .toString(),
                wordList = requestWords.joinToString() // 单词列表
            )
        ).ioToMain()

    }

    /**
     * Removes and returns up to 20 words from the front; 45 queued words come out as 20, 20 and 5,
     * then an empty list.
     */
    fun getRequestWords(): List<String> {
        //每次请求加载的单词数量
        val requestWords = mWordsList.take(20)
        mWordsList.removeAll(requestWords)
        return requestWords
    }
}
