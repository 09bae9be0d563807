package com.valdenix.ai.repo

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
 * 第三方外语通接口数据
 */
interface IJxwApiRepository {

    // 获取单词学段数据
    fun getStageList(request: GetJxwCommonRequest): Observable<List<String>>

    // 根据学段信息获取出版社
    fun getPublisherList(request: GetJxwCommonRequest): Observable<List<PublisherItemData>>

    // 获取学段信息和出版社信息
    fun getStageAndPublisher(request: GetJxwCommonRequest): Observable<LinkedHashMap<String, List<PublisherItemData>>>

    // 获取词库列表
    fun getDictionaryList(request: DictionaryListRequest): Observable<DictionaryList>

    // 获取单词网格数据
    fun getWordsList(request: WordsListRequest): Observable<WordsListResponse>

    // 通过单词id获取单词详情
    fun getWordDetails(request: WordsDetailRequest): Observable<List<WordDetailData>>

    // 获取设置发送计划所需单词数据
    fun getWordListForSetPlan(request : WordListForSetPlanRequest): Observable<WordHeader>

    // 获取设备绑定时所需sign数据
    fun getSign(request: GetSignRequest): Observable<DeviceSignResponse>

    // 获取OTA数据
    fun getOTA(request: GetOTARequest): Observable<OTAResponse>
}
