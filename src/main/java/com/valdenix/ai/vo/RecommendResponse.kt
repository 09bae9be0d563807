/*
 * HttpResponse subclass whose payload is a list of BookRecommendResponse items.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse

class RecommendResponse : HttpResponse<List<BookRecommendResponse>>()
