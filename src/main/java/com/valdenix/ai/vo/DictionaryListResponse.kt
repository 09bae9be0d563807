package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse

/**
 * description ：  词典列表返回值
 */
class DictionaryListResponse : HttpResponse<DictionaryList>()
