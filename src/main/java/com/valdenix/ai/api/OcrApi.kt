package com.valdenix.ai.api

import com.valdenix.ai.vo.OcrForWordsResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * OCR
 */
interface OcrApi {


    /**
     * 识别整屏词
     */
    @POST("composing_parser")
    fun ocrForWords(
        @Body body: RequestBody
    ): Observable<OcrForWordsResponse>
}
