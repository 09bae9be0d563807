/*
 * Backs a screen that lists the words of a self-built book, pages their details and deletes words
 * or the whole book. getRecommendWordList fills mWordsList and resets mAllWordsSelectedMap so that
 * every word starts unselected. getRequestWords then uses up mWordsList twenty words at a time,
 * and getWordDetails fetches details for each batch. The selection helpers read and write the
 * shared map, and the delete calls only pass the given data on to the repository.
 */
package com.valdenix.ai.activity

import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.repo.IGtApiRepository
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.DeleteBookRequest
import com.valdenix.ai.vo.DeleteBookWordsRequest
import com.valdenix.ai.vo.WordDetailData
import com.valdenix.ai.vo.WordsDetailRequest
import io.reactivex.Observable

class SelfBuildWordsListViewModel : BaseViewModel() {

    private val jxwApi: IJxwApiRepository = JxwApiRepository.getInstance()
    private val gtApi: IGtApiRepository = GtApiRepository.getInstance()

    //获取的所有单词
    var mWordsList = mutableListOf<String>()

    //已选择列表
    var mAllWordsSelectedMap = hashMapOf<String, Boolean>()
    fun getRecommendWordList(bookId: Int): Observable<List<String>> {
        // The nested word lists are flattened in order, so wordInfo [[a,b],[c]] gives [a,b,c]. A
        // word that appears twice stays twice in the list but becomes one key in the map.
        return gtApi.getRecommendWordsHeader(bookId).ioToMain().map {
            val result = mutableListOf<String>()
            it.wordInfo.forEach {
                it.word.forEach { word ->
                    result.add(word)
                }
            }
            mWordsList = result
            // The map is cleared before it is refilled, so selections from an earlier load never
            // carry over.
            mAllWordsSelectedMap.clear()
            mWordsList.forEach { word ->
                mAllWordsSelectedMap[word] = false
            }
            result
        }
    }

    fun getWordDetails(requestWords: List<String>): Observable<List<WordDetailData>> {
        return jxwApi.getWordDetails(
            WordsDetailRequest(
                System.currentTimeMillis().toString(),
                System.currentTimeMillis().toString(), requestWords.joinToString()
            )
        ).ioToMain()
    }

    //每次取前20个
    fun getRequestWords(): List<String> {
        val requestWords = mWordsList.take(20)
        // removeAll drops every entry equal to a taken word, including repeats later in the list.
        // When the list is empty, the method returns an empty list.
        mWordsList.removeAll(requestWords)
        return requestWords
    }

    fun deleteBookWords(
        bookId: Int,
        wordList: List<WordDetailData>,
        deleteAllWords: Boolean
    ): Observable<Any> {
        return gtApi.deleteBookWords(
            DeleteBookWordsRequest(
                bookId,
                wordList.map { it.word }, if (deleteAllWords) 1 else 0
            )
        ).ioToMain()
    }


    fun deleteBook(bookId: Int): Observable<Any> {
        return gtApi.deleteBook(DeleteBookRequest(bookId)).ioToMain()
    }

    fun getSelectedWordCount(): Int {
        var selectedCount = 0
        // Counts only entries whose value is true, so {a:true, b:false, c:true} gives 2.
        mAllWordsSelectedMap.entries.forEach {
            if (it.value) {
                selectedCount++
            }
        }
        return selectedCount
    }

    fun setAllWordSelected(selected: Boolean) {
        mAllWordsSelectedMap.entries.forEach {
            // setValue changes the entries in place, so the set of keys stays the same and only
            // the flags change.
            it.setValue(selected)
        }
    }
}
