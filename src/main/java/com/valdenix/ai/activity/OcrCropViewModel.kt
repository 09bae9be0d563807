/*
 * Turns a cropped bitmap into a comma-separated word string via the OCR service. ocrForWords
 * encodes the bitmap, posts it as a multipart form through OcrApiRepository, applies ioToMain and
 * maps the response with parseResponse. On a non-empty string it clears the OCR picture directory;
 * an empty result or an error deletes nothing.
 */
package com.valdenix.ai.activity

import android.graphics.Bitmap
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.valdenix.ai.common.Constant
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseViewModel
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.repo.OcrApiRepository
import com.valdenix.ai.vo.OcrForWordsResponse
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.UUID

class OcrCropViewModel : BaseViewModel() {
    private val ocrApi = OcrApiRepository.getInstance()


    /**
     * fromCallable defers the encoding until subscription and emits one byte array, so switchMap
     * makes exactly one request per call.
     */
    fun ocrForWords(croppedImage: Bitmap): Observable<String> {

        return Observable.fromCallable {
            ImageUtils.bitmap2Bytes(croppedImage)
        }.switchMap { result ->
            ocrApi.ocrForWords(getOcrRequestBody(result))
        }.ioToMain()
            .map(::parseResponse)
            .doOnNext {
                // Runs after mapping; deleteAllInDir removes the contents of the OCR picture
                // directory, not the directory itself.
                if (it.isNotEmpty()) {
                    FileUtils.deleteAllInDir(Constant.getOcrPicDir())
                }
            }
    }

    /**
     * A code other than 200 or a null page_content yields an empty string. Example: ["apple
     * banana", "", "cat"] becomes "apple,banana,cat,", with spaces turned into commas, empty
     * entries skipped and a trailing comma kept.
     */
    private fun parseResponse(response: OcrForWordsResponse): String {
        Blog.i(TAG, "$response")
        val sb = StringBuilder()
        if (response.code == OCR_RESULT_SUCCESS) {
            response.page_content?.forEach {
                val format = it.replace(" ", ",")
                if (format.isNotEmpty()) {
                    sb.append(format)
                    sb.append(",")
                }
            }
        }
        return sb.toString()
    }

    private fun getOcrRequestBody(fileData: ByteArray): RequestBody {
        val requestFile = RequestBody.create(MediaType.parse("image/*"), fileData)

        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // A fresh random UUID per request is sent as request_id.
        builder.addFormDataPart("request_id", UUID.randomUUID().toString())
        builder.addFormDataPart("url", "")
        builder.addFormDataPart("subject", "1000")
        builder.addFormDataPart("txt_card", "")
        // The image bytes go out as the file part "image" with file name ocrPic and a wildcard
        // image media type.
        builder.addFormDataPart("image", "ocrPic", requestFile)
        return builder.build()
    }

    companion object {
        private const val TAG = "OcrCropViewModel"
        private const val OCR_RESULT_SUCCESS = 200
    }
}
