/*
 * Declares the calls to the app's main backend: user account and profile, feedback, self-built
 * word books (create, edit and delete books and their words), recommended and extracurricular book
 * lists, the upload token, device binding, and plan sync. Each result is returned as an RxJava
 * Observable. Most methods declare a typed payload or Any. Three methods, syncPlan, saveUserInfo
 * and satisfactionSurvey, differ: they declare the whole HttpResponse envelope, so their callers
 * read the payload and status from it themselves.
 */
package com.valdenix.ai.repo

import com.valdenix.ai.http.HttpResponse
import com.valdenix.ai.vo.AddDictionaryRequest
import com.valdenix.ai.vo.AddWordsRequest
import com.valdenix.ai.vo.BookRecommendResponse
import com.valdenix.ai.vo.BoundDeviceRequest
import com.valdenix.ai.vo.CancelRequest
import com.valdenix.ai.vo.DeleteBookRequest
import com.valdenix.ai.vo.DeleteBookWordsRequest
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

/**
 * Most calls return an Observable of the unwrapped payload, and write calls emit Any.
 */
interface IGtApiRepository {

    // 获取用户信息
    fun getUserInfo(): Observable<UserInfoResponse>

    // 意见反馈
    fun uploadFeedback(request : UploadFeedBack): Observable<Any>

    // 登出
    fun cancel(request: CancelRequest): Observable<Any>

    // 添加语音库
    fun addBook(addDictionaryRequest: AddDictionaryRequest): Observable<Any>

    // 添加单词
    fun addBookWords(addWordsRequest: AddWordsRequest): Observable<Any>

    // 删除单词
    fun deleteBookWords(deleteBookWordsRequest: DeleteBookWordsRequest): Observable<Any>

    // 删除语音库
    fun deleteBook(deleteBookRequest: DeleteBookRequest): Observable<Any>

    // 修改语音库
    fun updateBook(updateBookRequest: UpdateBookRequest): Observable<Any>

    // 设置设备名称
    fun setDeviceName(name: String): Observable<Any>

    // 判断单词是否在词库中
    fun judgeContainWord(judgeContainWordRequest: JudgeContainWordRequest): Observable<JudgeContainWordResponse>

    // 获取我的词库列表数据
    fun getSelfBuildDictionaryList(getSelfBuildDictionaryRequest: GetSelfBuildDictionaryRequest): Observable<List<SelfBuildDictionaryData>>

    // 获取推荐列表数据
    fun getRecommendDictionaryList(): Observable<List<BookRecommendResponse>>

    // 获取单词详情
    fun getRecommendWordsHeader(bookId: Int): Observable<WordHeader>

    // 获取课外书列表数据
    fun getGtDictionaryList(gtDictionaryListRequest: GtDictionaryListRequest): Observable<List<BookRecommendResponse>>

    // 获取oss token
    fun getUploadToken(): Observable<OSSToken>

    // 导入词库
    fun getWordMethod(getWordMethodRequest: GetWordMethodRequest): Observable<GetWordMethodResponse>

    // 我的页面个人信息接口
    fun myInfo(): Observable<MyInfoResponse>

    // 绑定设备
    fun boundDevice(request: BoundDeviceRequest): Observable<Any>

    // 解绑设备
    fun unbound(request: UnboundDeviceRequest): Observable<Any>

    // 用户登录后回调
    fun login(): Observable<LoginResponse>

    // 获取客服二维码
    fun getKefuAddress(): Observable<KefuResponse>

    // 获取发送计划所需音频数据
    fun syncPlan(request: SyncPlanRequest): Observable<HttpResponse<Any>>
    /**
     * Takes the user fields as a flat map of string keys to string values instead of a request
     * object. This interface does not fix which keys are allowed. Like syncPlan, it returns the
     * HttpResponse envelope rather than a bare payload.
     */
    fun saveUserInfo(map: Map<String, String>): Observable<HttpResponse<Any>>
    /**
     * Submits the satisfaction survey. Like the two calls above, it yields the HttpResponse
     * envelope, so the caller has to judge success from the envelope and not from a bare emitted
     * value.
     */
    fun satisfactionSurvey(request: SatisfactionRequest): Observable<HttpResponse<Any>>
}
