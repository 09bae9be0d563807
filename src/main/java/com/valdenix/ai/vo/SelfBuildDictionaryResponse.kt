/*
 * HttpResponse subclass whose payload is a list of SelfBuildDictionaryData entries.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse

class SelfBuildDictionaryResponse : HttpResponse<List<SelfBuildDictionaryData>>()
