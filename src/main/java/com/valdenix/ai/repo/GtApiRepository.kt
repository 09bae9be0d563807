/*
 * Exposes each backend call of the GtApi interface as an RxJava Observable, and every response
 * stream passes through ApiTransformer. Calls whose callers need a payload then map the response
 * to its data field and cast it to the expected type. The rest return the transformed response
 * itself, typed as HttpResponse<Any> or Any. The service proxy is created lazily on first use, and
 * a single shared instance is exposed through the companion object.
 */
package com.valdenix.ai.repo

import com.valdenix.ai.api.GtApi
import com.valdenix.ai.http.ApiTransformer
import com.valdenix.ai.http.HttpResponse
import com.valdenix.ai.library.http.GtBackendService
import com.valdenix.ai.vo.AddDictionaryRequest
import com.valdenix.ai.vo.AddWordsRequest
import com.valdenix.ai.vo.BookRecommendResponse
import com.valdenix.ai.vo.BoundDeviceRequest
import com.valdenix.ai.vo.CancelRequest
import com.valdenix.ai.vo.DeleteBookRequest
import com.valdenix.ai.vo.DeleteBookWordsRequest
import com.valdenix.ai.vo.GetRecommendWordsHeaderRequest
import com.valdenix.ai.vo.GetSelfBuildDictionaryRequest
import com.valdenix.ai.vo.GetWordMethodRequest
import com.valdenix.ai.vo.GetWordMethodResponse
import com.valdenix.ai.vo.GtDictionaryListRequest
import com.valdenix.ai.vo.JudgeContainWordRequest
import com.valdenix.ai.vo.JudgeContainWordResponse
import com.valdenix.ai.vo.KefuResponse
import com.valdenix.ai.vo.LoginResponse
import com.valdenix.ai.vo.MyInfoResponse
import com.valdenix.ai.vo.OSSToken
import com.valdenix.ai.vo.SatisfactionRequest
import com.valdenix.ai.vo.SelfBuildDictionaryData
import com.valdenix.ai.vo.SyncPlanRequest
import com.valdenix.ai.vo.UnboundDeviceRequest
import com.valdenix.ai.vo.UpdateBookRequest
import com.valdenix.ai.vo.UploadFeedBack
import com.valdenix.ai.vo.UserInfoResponse
import com.valdenix.ai.vo.WordHeader

import io.reactivex.Observable

class GtApiRepository : IGtApiRepository {

    /**
     * Built on first use through GtBackendService, so creating the singleton does no service
     * setup. The default synchronized mode of lazy means concurrent first calls still share one
     * proxy.
     */
    private val gtApi by lazy {
        GtBackendService.getInstance()
            .createService(GtApi::class.java)
    }

    override fun login(): Observable<LoginResponse> {
        return gtApi.login()
            .compose(ApiTransformer())
            .map {
                // as is a checked cast: if data has another type or is null, map throws, and the
                // error reaches the subscriber's onError instead of an item.
                it.data as LoginResponse
            }
    }

    override fun getUserInfo(): Observable<UserInfoResponse> {
        return gtApi.getUserInfo()
            .compose(ApiTransformer())
            .map {
                it.data as UserInfoResponse
            }
    }

    /**
     * Returns the whole transformed response rather than its data, so callers get the HttpResponse
     * wrapper, not an unwrapped payload.
     */
    override fun saveUserInfo(map: Map<String, String>): Observable<HttpResponse<Any>> {
        return gtApi.saveUserInfo(map)
            .compose(ApiTransformer())
    }

    override fun satisfactionSurvey(request: SatisfactionRequest): Observable<HttpResponse<Any>> {
        return gtApi.satisfactionSurvey(request)
            .compose(ApiTransformer())
    }

    override fun cancel(request: CancelRequest): Observable<Any> {
        return gtApi.cancel(request)
            .compose(ApiTransformer())
    }

    /**
     * Feeds OSSUtil, which uses the token's endpoint, bucket name and temporary keys from here to
     * build the OSS client.
     */
    override fun getUploadToken(): Observable<OSSToken> {
        return gtApi.getUploadToken()
            .compose(ApiTransformer())
            .map {
                it.data as OSSToken
            }
    }

    override fun uploadFeedback(request: UploadFeedBack): Observable<Any> {
        return gtApi.uploadFeedback(request)
            .compose(ApiTransformer())
    }

    override fun setDeviceName(name: String): Observable<Any> {
        return gtApi.setDeviceName(name)
            .compose(ApiTransformer())
    }

    override fun boundDevice(request: BoundDeviceRequest): Observable<Any> {
        return gtApi.boundDevice(request)
            .compose(ApiTransformer())
            .map {
                // No cast here: data is passed on as Any. Because RxJava 2 map must not return
                // null, a null data ends the stream with an error.
                it.data
            }
    }

    override fun getKefuAddress(): Observable<KefuResponse> {
        return gtApi.getKefuAddress()
            .compose(ApiTransformer())
            .map {
                it.data as KefuResponse
            }
    }

    override fun syncPlan(request: SyncPlanRequest): Observable<HttpResponse<Any>> {
        return gtApi.syncPlan(request)
            .compose(ApiTransformer())
    }

    override fun myInfo(): Observable<MyInfoResponse> {
        return gtApi.myInfo()
            .compose(ApiTransformer())
            .map { it.data as MyInfoResponse }
    }

    override fun unbound(request: UnboundDeviceRequest): Observable<Any> {
        return gtApi.unbound(request)
            .compose(ApiTransformer())
    }

    override fun getRecommendDictionaryList(): Observable<List<BookRecommendResponse>> {
        return gtApi.getRecommendDictionaryList()
            .compose(ApiTransformer())
            .map {
                // Because of type erasure, this cast checks only that data is a List. Elements are
                // not checked, so a wrongly typed element fails later, where it is read as
                // BookRecommendResponse.
                it.data as List<BookRecommendResponse>
            }
    }

    override fun getRecommendWordsHeader(bookId: Int): Observable<WordHeader> {
        // Wraps the bare book id in the request object that the API method takes as its body.
        val request= GetRecommendWordsHeaderRequest(bookId)
        return gtApi.getRecommendWordsHeader(request)
            .compose(ApiTransformer())
            .map {
            it.data as WordHeader
        }
    }

    /**
     * Same unwrap and cast as getRecommendDictionaryList; the request is passed through unchanged.
     */
    override fun getGtDictionaryList(gtDictionaryListRequest: GtDictionaryListRequest): Observable<List<BookRecommendResponse>> {
        return gtApi.getGtDictionaryList(gtDictionaryListRequest)
                .compose(ApiTransformer())
                .map {
                    it.data as List<BookRecommendResponse>
                }
    }

    override fun getWordMethod(getWordMethodRequest: GetWordMethodRequest): Observable<GetWordMethodResponse> {
        return gtApi.getWordMethod(getWordMethodRequest)
                .compose(ApiTransformer())
                .map {
                    it.data as GetWordMethodResponse
                }
    }

    override fun getSelfBuildDictionaryList(request: GetSelfBuildDictionaryRequest):Observable<List<SelfBuildDictionaryData>>{
        return gtApi.getSelfBuildDictionaryList(request)
                .compose(ApiTransformer())
                .map {
                    // Same erasure caveat as above: only the List type is checked, not the
                    // SelfBuildDictionaryData elements.
                    it.data as List<SelfBuildDictionaryData>
                }
    }

    override fun judgeContainWord(judgeContainWordRequest: JudgeContainWordRequest): Observable<JudgeContainWordResponse> {
        return gtApi.judgeContainWord(judgeContainWordRequest)
                .compose(ApiTransformer())
                .map {
                    it.data as JudgeContainWordResponse
                }
    }

    /**
     * This method and the write operations below extract no payload; the item they emit is the
     * transformed response itself, typed as Any.
     */
    override fun addBook(addDictionaryRequest: AddDictionaryRequest): Observable<Any> {
        return gtApi.addBook(addDictionaryRequest)
                .compose(ApiTransformer())
    }

    override fun addBookWords(addWordsRequest: AddWordsRequest): Observable<Any> {
        return gtApi.addBookWords(addWordsRequest)
                .compose(ApiTransformer())
    }

    override fun deleteBookWords(deleteBookWordsRequest: DeleteBookWordsRequest): Observable<Any> {
        return gtApi.deleteBookWords(deleteBookWordsRequest)
                .compose(ApiTransformer())
    }

    override fun deleteBook(deleteBookRequest: DeleteBookRequest): Observable<Any> {
        return gtApi.deleteBook(deleteBookRequest)
                .compose(ApiTransformer())
    }

    override fun updateBook(updateBookRequest: UpdateBookRequest): Observable<Any> {
        return gtApi.updateBook(updateBookRequest)
                .compose(ApiTransformer())
    }

    companion object {
        @JvmName("instanceForKotlin") fun getInstance() = instance
        @JvmStatic
        val instance: GtApiRepository = GtApiRepository()
    }
}
