/*
 * Declares the call that sends an image as a raw request body and gets back the words recognized
 * in it.
 */
package com.valdenix.ai.repo

import com.valdenix.ai.vo.OcrForWordsResponse

import io.reactivex.Observable

import okhttp3.RequestBody

interface IOcrApiRepository {
    // 通过图片获取单词接口
    fun ocrForWords(body: RequestBody): Observable<OcrForWordsResponse>
}
