/*
 * Response type for a word header, with WordHeader as its payload type.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse

class WordsHeaderResponse : HttpResponse<WordHeader>()
