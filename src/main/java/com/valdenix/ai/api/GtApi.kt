/*
 * Declares Retrofit endpoints, almost all under the ih-word-card-api path, for dictionaries and
 * their words, device binding and plan sync, login, profile and account cancellation, and feedback
 * and surveys. Every method is a POST whose relative path resolves against the base URL of the
 * Retrofit instance that creates the interface. Each method returns an RxJava Observable, so no
 * request is sent until that Observable is subscribed. Calls that only change state return
 * HttpResponse<Any>, while lookups return their own response types. Methods without an @Body
 * parameter post an empty body.
 */
package com.valdenix.ai.api

import com.valdenix.ai.http.HttpResponse
import com.valdenix.ai.vo.AddDictionaryRequest
import com.valdenix.ai.vo.AddWordsRequest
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
import com.valdenix.ai.vo.RecommendResponse
import com.valdenix.ai.vo.SatisfactionRequest
import com.valdenix.ai.vo.SelfBuildDictionaryResponse
import com.valdenix.ai.vo.SyncPlanRequest
import com.valdenix.ai.vo.UnboundDeviceRequest
import com.valdenix.ai.vo.UpdateBookRequest
import com.valdenix.ai.vo.UploadFeedBack
import com.valdenix.ai.vo.UserInfoResponse
import com.valdenix.ai.vo.WordsHeaderResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation at runtime, so these signatures and annotations are the whole
 * contract: renaming a method only affects callers, but changing a path or body type changes the
 * request that is sent.
 */
interface GtApi {

    /**
     * 新增词典
     */
    @POST("ih-word-card-api/book/addBook")
    fun addBook(
        @Body addDictionaryRequest: AddDictionaryRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 添加单词
     */
    @POST("ih-word-card-api/book/addBookWords")
    fun addBookWords(
        @Body addWordsRequest: AddWordsRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 绑定设备
     */
    @POST("ih-word-card-api/wordCard/bound")
    fun boundDevice(
        @Body request: BoundDeviceRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 注销
     */
    @POST("ih-word-card-api/user/cancel")
    fun cancel(
        @Body request: CancelRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 删除词典
     */
    @POST("ih-word-card-api/book/deleteBook")
    fun deleteBook(
        @Body deleteBookRequest: DeleteBookRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 删除单词
     */
    @POST("ih-word-card-api/book/deleteBookWords")
    fun deleteBookWords(
        @Body deleteBookWordsRequest: DeleteBookWordsRequest
    ): Observable<HttpResponse<Any>>

    /**
     * Returns the same RecommendResponse type as getRecommendDictionaryList, but unlike that call
     * it posts a GtDictionaryListRequest body.
     */
    @POST("ih-word-card-api/book/gaotulist")
    fun getGtDictionaryList(
        @Body gtDictionaryListRequest: GtDictionaryListRequest
    ): Observable<RecommendResponse>

    /**
     * Takes no parameters, so the POST carries an empty body; the result arrives as KefuResponse.
     */
    @POST("ih-word-card-api/user/getKefuAddress")
    fun getKefuAddress(): Observable<KefuResponse>

    /**
     * 获取石墨推荐词典
     */
    @POST("ih-word-card-api/book/recommend")
    fun getRecommendDictionaryList(): Observable<RecommendResponse>
    /**
     * 分组列表
     */
    @POST("ih-word-card-api/book/words")
    fun   getRecommendWordsHeader(
        @Body request: GetRecommendWordsHeaderRequest
    ): Observable<WordsHeaderResponse>

    /**
     * 自建词典列表
     */
    @POST("ih-word-card-api/book/getBookList")
    fun getSelfBuildDictionaryList(
        @Body getSelfBuildDictionaryRequest: GetSelfBuildDictionaryRequest
    ): Observable<SelfBuildDictionaryResponse>

    /**
     * Also posts an empty body; the response body is parsed directly into OSSToken, not into an
     * HttpResponse wrapper.
     */
    @POST("ih-word-card-api/user/getUploadToken")
    fun getUploadToken(): Observable<OSSToken>

    /**
     * Returns UserInfoResponse, the type AnalyticsManager.setPeopleVariable uses to set user
     * variables.
     */
    @POST("ih-word-card-api/user/getDetailInfo")
    fun getUserInfo(): Observable<UserInfoResponse>

    /**
     * Takes a GetWordMethodRequest and returns a GetWordMethodResponse; as with the other calls,
     * network failures reach the subscriber through onError only after subscription.
     */
    @POST("ih-word-card-api/book/getWordMethod")
    fun getWordMethod(
        @Body getWordMethodRequest: GetWordMethodRequest
    ): Observable<GetWordMethodResponse>

    /**
     * Posts a JudgeContainWordRequest and returns a JudgeContainWordResponse; each subscription
     * sends a separate request.
     */
    @POST("ih-word-card-api/book/judgeContainWord")
    fun judgeContainWord(
        @Body judgeContainWordRequest: JudgeContainWordRequest
    ): Observable<JudgeContainWordResponse>

    /**
     * 登录接口
     */
    @POST("ih-word-card-api/user/login")
    fun login(): Observable<LoginResponse>

    /**
     * Posts an empty body, like login and getUserInfo, and returns MyInfoResponse, a different
     * type from the one getUserInfo returns.
     */
    @POST("ih-word-card-api/user/myInfo")
    fun myInfo(): Observable<MyInfoResponse>

    /**
     * 满意度
     */
    @POST("ih-word-card-api/statistics/satisfactionSurvey")
    fun satisfactionSurvey(
        @Body request: SatisfactionRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 保存用户信息
     */
    @POST("ih-word-card-api/user/saveUserInfo")
    fun saveUserInfo(
        @Body map: Map<String, String>
    ): Observable<HttpResponse<Any>>

    /**
     * 设置设备名称
     */
    @POST("test")
    fun setDeviceName(
        @Body name: String
    ): Observable<HttpResponse<Any>>

    /**
     * 上传同步数据
     */
    @POST("ih-word-card-api/wordCard/syncPlan")
    fun syncPlan(
        @Body request: SyncPlanRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 解绑设备
     */
    @POST("ih-word-card-api/wordCard/unbound")
    fun unbound(@Body request: UnboundDeviceRequest): Observable<HttpResponse<Any>>

    /**
     * 更新词典
     */
    @POST("ih-word-card-api/book/updateBook")
    fun updateBook(
        @Body updateBookRequest: UpdateBookRequest
    ): Observable<HttpResponse<Any>>

    /**
     * 上传意见反馈
     */
    @POST("ih-word-card-api/statistics/feedback")
    fun uploadFeedback(
        @Body request: UploadFeedBack
    ): Observable<HttpResponse<Any>>

}
