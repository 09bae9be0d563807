/*
 * Implements the third-party word-library calls by forwarding each request's timestamp, nonce and
 * signature, plus any paging or query fields, to a JxwApi service. Each call passes the response
 * through JxwApiTransformer and then casts its data field to the declared payload type. If the
 * cast throws inside map, RxJava delivers the exception as an error on that stream. Callers share
 * one instance through the companion, and the service behind it is created on the first request.
 */
package com.valdenix.ai.repo

import com.valdenix.ai.api.JxwApi
import com.valdenix.ai.http.JxwApiTransformer
import com.valdenix.ai.library.http.JxwBackendService
import com.valdenix.ai.vo.DeviceSignResponse
import com.valdenix.ai.vo.DictionaryList
import com.valdenix.ai.vo.DictionaryListRequest
import com.valdenix.ai.vo.GetJxwCommonRequest
import com.valdenix.ai.vo.GetOTARequest
import com.valdenix.ai.vo.GetSignRequest
import com.valdenix.ai.vo.OTAResponse
import com.valdenix.ai.vo.PublisherItemData
import com.valdenix.ai.vo.WordDetailData
import com.valdenix.ai.vo.WordHeader
import com.valdenix.ai.vo.WordListForSetPlanRequest
import com.valdenix.ai.vo.WordsDetailRequest
import com.valdenix.ai.vo.WordsListRequest
import com.valdenix.ai.vo.WordsListResponse

import io.reactivex.Observable

/**
 * 第三方外语通的接口
 */
class JxwApiRepository : IJxwApiRepository {

    companion object {
        /**
         * Renamed on the JVM so that it does not clash with the getInstance getter that Kotlin
         * generates for the instance property below.
         */
        @JvmName("instanceForKotlin") fun getInstance() = instance
        /**
         * Built on first access with Kotlin's default synchronized lazy, so every caller gets the
         * same repository, typed as the interface.
         */
        val instance: IJxwApiRepository by lazy { JxwApiRepository() }
    }

    /**
     * Deferred, so the backend service is first requested when a call is made, not when the
     * repository is constructed.
     */
    private val jxwApi by lazy {
        JxwBackendService.getInstance().createService(JxwApi::class.java)
    }

    /**
     * 获取单词学段数据
     */
    override fun getStageList(request: GetJxwCommonRequest): Observable<List<String>> {
        // 返回类型STRING
        return jxwApi.getStageList("gtapi", request.timestamp, request.nonce, request.signature)
            .compose(JxwApiTransformer())
            .map {
                (it.data as List<String>)
            }
    }

    /**
     * 根据主学段信息获取出版社
     */
    override fun getPublisherList(request: GetJxwCommonRequest): Observable<List<PublisherItemData>> {
        // Sends the same four leading arguments as getStageList, and casts the data straight to a
        // list of PublisherItemData.
        return jxwApi.getPublisherList("gtapi", request.timestamp, request.nonce, request.signature)
            .compose(JxwApiTransformer())
            .map {
                (it.data as List<PublisherItemData>)
            }
    }

    /**
     * 获取学段数据和出版社数据
     */
    override fun getStageAndPublisher(request: GetJxwCommonRequest): Observable<LinkedHashMap<String, List<PublisherItemData>>> {
        // 返回类型是LinkedHashMap
        return jxwApi.getStageAndPublisher("gtapi", request.timestamp, request.nonce, request.signature)
            .compose(JxwApiTransformer())
            .map {
                (it.data as LinkedHashMap<String, List<PublisherItemData>>)
            }
    }

    /**
     * 获取词库列表
     */
    override fun getDictionaryList(request: DictionaryListRequest): Observable<DictionaryList> {
        // Paged query: gradeName and publisherId narrow the list, while page and limit pick the
        // slice. The signature here comes from the request's getSignature() method instead of the
        // signature property that the common-request calls read.
        return jxwApi.getDictionaryList("gtapi", request.timestamp, request.nonce, request.getSignature(), request.gradeName, request.publisherId, request.page, request.limit)
            .compose(JxwApiTransformer())
            .map {
                (it.data as DictionaryList)
            }
    }

    /**
     * 获取单词网格数据
     */
    override fun getWordsList(request: WordsListRequest): Observable<WordsListResponse> {
        // Lists the words of the book given by bookId, paged by page and limit.
        return jxwApi.getWordsList("gtapi", request.timestamp, request.nonce, request.getSignature(), request.page, request.limit, request.bookId)
            .compose(JxwApiTransformer())
            .map {
                (it.data as WordsListResponse)
            }
    }

    /**
     * 通过单词id获取单词的详情
     */
    override fun getWordDetails(request: WordsDetailRequest): Observable<List<WordDetailData>> {
        // The result list may contain null entries for words without a detail; those are dropped.
        return jxwApi.getWordDetail("gtapi", request.timestamp, request.nonce, request.getSignature(), request.wordList)
            .compose(JxwApiTransformer())
            .map {
                (it.data as List<WordDetailData?>).filterNotNull()
            }
    }

    /**
     * 获取设置发送计划所需的单词数据
     */
    override fun getWordListForSetPlan(request: WordListForSetPlanRequest): Observable<WordHeader> {
        // Fetches the words of bookId as one WordHeader for setting up a send plan. Unlike
        // getWordsList, it takes no page or limit arguments.
        return jxwApi.getWordsListForPlan("gtapi", request.timestamp, request.nonce, request.getSignature(), request.bookId)
            .compose(JxwApiTransformer())
            .map {
                (it.data as WordHeader)
            }
    }

    /**
     * Gets the sign data needed to bind a device. appIsbn, extraIsbn and series are sent after the
     * signature.
     */
    override fun getSign(request: GetSignRequest): Observable<DeviceSignResponse> {
        return jxwApi.getSign("gtapi", request.timestamp, request.nonce, request.signature, request.appIsbn, request.extraIsbn, request.series)
            .compose(JxwApiTransformer())
            .map {
                (it.data as DeviceSignResponse)
            }
    }

    /**
     * Requests OTA data, passing the device's current version as oldVersion.
     */
    override fun getOTA(request: GetOTARequest): Observable<OTAResponse> {
        return jxwApi.getOTA("gtapi", request.timestamp, request.nonce, request.signature, request.oldVersion)
            .compose(JxwApiTransformer())
            .map {
                (it.data as OTAResponse)
            }
    }
}
