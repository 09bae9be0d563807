/*
 * Submits satisfaction surveys and user feedback and asks the server which words a text contains,
 * all through GtApiRepository. Each request switches to the main thread for results, and the
 * survey and feedback subscriptions are added to mDispose. Survey and feedback outcomes are
 * reported through submitSuccess. Feedback runs in two stages: OSSUtil uploads the files and their
 * URLs are collected, and only a complete set of URLs is then posted along with the text.
 * judgeContainWord returns its Observable, so the caller subscribes to it.
 */
package com.valdenix.ai.activity

import androidx.lifecycle.MutableLiveData
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.http.exception.ApiException
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.oss.OSSUtil
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.repo.IGtApiRepository
import com.valdenix.ai.vo.JudgeContainWordRequest
import com.valdenix.ai.vo.SatisfactionRequest
import com.valdenix.ai.vo.UploadFeedBack
import io.reactivex.Observable

class CommonViewModel : BaseViewModel() {

    private val gtApi: IGtApiRepository = GtApiRepository.getInstance()

    /**
     * This is set to true on a successful survey or feedback submit and to false on most failures.
     */
    val submitSuccess = MutableLiveData<Boolean>()

    fun satisfactionSurvey(request: SatisfactionRequest) {
        gtApi.satisfactionSurvey(request)
            .ioToMain()
            .subscribe({
                submitSuccess.value = true
            }, {
                // A survey ApiException only shows its message, if there is one, and leaves
                // submitSuccess unchanged, while any other error posts false.
                if (it is ApiException) {
                    it.msg?.let { msg ->
                        ToastUtil.show(msg)
                    }
                } else submitSuccess.value = false
                Blog.e(TAG, "satisfactionSurvey failed:${it.message}")
            }).addTo(mDispose)
    }

    /**
     * @param content 内容
     * @param paths  文件路径列表
     */
    fun uploadFeedBack(content: String, paths: List<String>) {
        // Only non-empty strings from the upload stream are kept, so a file that yields an empty
        // result shrinks the list.
        val urls = mutableListOf<String>()
        OSSUtil.uploadFiles(paths).ioToMain().subscribe({
            if (it.isNotEmpty()) {
                urls.add(it)
            }
        }, {
            // An error ends the stream without running the completion block, so no feedback is
            // posted.
            submitSuccess.value = false
            Blog.e(TAG, "uploadFeedBack error ${it.message}")
        }, {
            // With 3 paths but only 2 URLs collected, feedback is skipped and false is posted. If
            // uploadFiles completes without items for an empty list, then 0 equals 0 and the
            // feedback is sent with no URLs.
            if (urls.size == paths.size) {
                processUploadFeedBack(content, urls)
            } else {
                submitSuccess.value = false
            }
        }).addTo(mDispose)
    }

    private fun processUploadFeedBack(content: String, urls: List<String>) {
        // The URLs are sent in the order the upload stream emitted them.
        gtApi.uploadFeedback(UploadFeedBack(content, urls)).ioToMain().subscribe({
            submitSuccess.value = true
            Blog.i(TAG, "processUploadFeedBack success $urls")
        }, {
            submitSuccess.value = false
            Blog.e(TAG, "processUploadFeedBack error ${it.message}")
        }).addTo(mDispose)
    }

    fun judgeContainWord(content: String): Observable<MutableList<String>> {
        // The text is split on both the ASCII comma and the full-width comma, so "a,b，c" gives [a,
        // b, c]. Empty pieces are kept, so "a,,b" gives [a, "", b] and empty content gives [""].
        val requestList = content.split(",", "，")
        return gtApi.judgeContainWord(JudgeContainWordRequest(requestList))
            .ioToMain().map { it.containWordList }
    }

    companion object {
        private const val TAG = "CommonViewModel"
    }
}
