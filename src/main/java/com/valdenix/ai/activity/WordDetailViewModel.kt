/*
 * Fetches a word's dictionary details and its memory code and method from two repositories at once
 * and merges them into one WordDetailAndMemoryInfo. It publishes that object on wordLiveData for
 * the activity to observe. It also plays pronunciation audio from a URL with a new MediaPlayer on
 * each request.
 */
package com.valdenix.ai.activity

import android.media.AudioManager
import android.media.MediaPlayer

import androidx.lifecycle.MutableLiveData

import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.repo.IGtApiRepository
import com.valdenix.ai.repo.IJxwApiRepository
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.GetWordMethodRequest
import com.valdenix.ai.vo.GetWordMethodResponse
import com.valdenix.ai.vo.WordDetailAndMemoryInfo
import com.valdenix.ai.vo.WordDetailData
import com.valdenix.ai.vo.WordsDetailRequest

import io.reactivex.Observable

class WordDetailViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "WordDetailViewModel"
    }

    private val jxwApi: IJxwApiRepository = JxwApiRepository.getInstance()
    private val gtApi: IGtApiRepository = GtApiRepository.getInstance()

    val wordLiveData = MutableLiveData<WordDetailAndMemoryInfo>()

    fun getWordDetail(word: String) {
        // zip emits only once both sources have emitted. Because the memory source swallows its
        // own errors, only a failed detail request fails the whole call, and that is only logged,
        // leaving wordLiveData unchanged.
        Observable.zip(getWordDetails(word), getWordMemoryMethod(word))
        { t1, t2 ->
            WordDetailAndMemoryInfo(
                t1,
                t2.memoryCode,
                t2.memoryMethod
            )
        }.ioToMain().subscribe({
            wordLiveData.value = it
        }, {
            Blog.e(TAG, "getWordDetail failed $it")
        }).addTo(mDispose)
    }

    /**
     * Any error becomes an empty memory code and method, so the details can still be shown.
     */
    private fun getWordMemoryMethod(word: String): Observable<GetWordMethodResponse> {
        return gtApi.getWordMethod(GetWordMethodRequest(word))
            .onErrorReturn {
                GetWordMethodResponse("", "")
            }
    }

    /**
     * Both timestamp arguments are read separately from the clock and may differ by a millisecond.
     * Only the first returned entry is used, and an empty list yields a default WordDetailData.
     */
    private fun getWordDetails(word: String): Observable<WordDetailData> {
        return jxwApi.getWordDetails(
            WordsDetailRequest(
                System.currentTimeMillis().toString(),
                System.currentTimeMillis().toString(),
                word
            )
        )
            .map {
                if (it.isNotEmpty()) {
                    it[0]
                } else {
                    WordDetailData()
                }
            }
    }

    /**
     * Preparation is asynchronous; playback starts from the prepared callback.
     */
    fun startPlay(url: String) {
        val player = MediaPlayer()
        player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player.setDataSource(url)
        player.prepareAsync()
        player.setOnPreparedListener {
            player.start()
        }
        // Each player is released once it has played, or on an error.
        player.setOnCompletionListener { it.release() }
        player.setOnErrorListener { mp, _, _ ->
            mp.release()
            // Returning true marks the error as handled, so the completion listener does not also
            // run on the released player.
            true
        }
    }
}
