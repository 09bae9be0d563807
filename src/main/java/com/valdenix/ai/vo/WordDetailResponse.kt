/*
 * Response wrapper whose payload is a list of WordDetailData entries.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse

class WordDetailResponse :HttpResponse<List<WordDetailData>>()
