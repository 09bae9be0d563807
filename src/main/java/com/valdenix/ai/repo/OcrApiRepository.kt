/*
 * Forwards an image request body to the OCR backend and returns its response Observable as it is.
 * It applies no transformer or mapping, unlike JxwApiRepository.
 */
package com.valdenix.ai.repo

import com.valdenix.ai.api.OcrApi
import com.valdenix.ai.library.http.OcrBackendService
import com.valdenix.ai.vo.OcrForWordsResponse

import io.reactivex.Observable

import kotlin.jvm.JvmStatic

import okhttp3.RequestBody

/**
 * Because the constructor is private, the companion's instance is the only object of this class.
 */
class OcrApiRepository private constructor() : IOcrApiRepository {

    companion object {
        @JvmName("instanceForKotlin") fun getInstance() = instance
        /**
         * The instance is created when the companion initializes, not lazily.
         */
        @JvmStatic
        val instance = OcrApiRepository()
    }

    /**
     * OcrBackendService is first touched on the first call to ocrForWords.
     */
    private val ocrApi by lazy {
        OcrBackendService.getInstance().createService(OcrApi::class.java)
    }

    /**
     * 通过图片获取单词
     */
    override fun ocrForWords(body: RequestBody): Observable<OcrForWordsResponse> {
        return ocrApi.ocrForWords(body)
    }
}
