package com.valdenix.ai.api

import com.valdenix.ai.http.HttpResponse
import com.valdenix.ai.vo.DeviceSignResponse
import com.valdenix.ai.vo.DictionaryListResponse
import com.valdenix.ai.vo.OTAResponse
import com.valdenix.ai.vo.PublisherItemData
import com.valdenix.ai.vo.StageAndPublisherResponse
import com.valdenix.ai.vo.WordDetailResponse
import com.valdenix.ai.vo.WordsHeaderResponse
import com.valdenix.ai.vo.WordsListResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 极学问结构化数据API
 */
interface JxwApi {

    /**
     * 根据年级、出版社、分页查询词典列表
     */
    @GET("/api/jxwgaotu/book/list")
    fun getDictionaryList(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
        @Query("gradeName") gradeName: String,
        @Query("publisherId") publisherId: String,
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<DictionaryListResponse>


    /**
     * ota 升级
     */
    @GET("/api/jxwgaotu/ota/info")
    fun getOTA(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
        @Query("oldVersion") oldVersion: String,
    ): Observable<OTAResponse>


    /**
     * 出版社列表
     */
    @GET("/api/jxwgaotu/publisher/list")
    fun getPublisherList(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
    ): Observable<HttpResponse<MutableList<PublisherItemData>>>


    /**
     * 获取加密信息
     */
    @GET("/api/jxwgaotu/device/login")
    fun getSign(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
        @Query("appIsbn") appIsbn: String,
        @Query("extraIsbn") extraIsbn: String,
        @Query("series") series: String?
    ): Observable<DeviceSignResponse>


    /**
     * 学段 及 出版社列表
     */
    @GET("/api/jxwgaotu/stagePublisher/list")
    fun getStageAndPublisher(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String
    ): Observable<StageAndPublisherResponse>

    /**
     * 学段 列表
     */
    @GET("/api/jxwgaotu/stage/list")
    fun getStageList(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String
    ): Observable<HttpResponse<MutableList<String>>>

    /**
     * 获取单词信息列表
     */
    @GET("/api/jxwgaotu/book/word")
    fun getWordDetail(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
        @Query("wordList") wordList: String
    ): Observable<WordDetailResponse>


    /**
     * 开词典
     */
    @GET("/api/jxwgaotu/book/detail")
    fun getWordsList(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("bookId") bookId: String
    ): Observable<WordsListResponse>


    /**
     * 规划词典
     */
    @GET("/api/jxwgaotu/prefix/list")
    fun getWordsListForPlan(
        @Query("appId") appId: String,
        @Query("timestamp") timestamp: String,
        @Query("nonce") nonce: String,
        @Query("signature") signature: String,
        @Query("bookId") bookId: String
    ): Observable<WordsHeaderResponse>
}
