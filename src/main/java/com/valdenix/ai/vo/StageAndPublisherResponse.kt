/*
 * HttpResponse whose payload maps each string key to its publishers, keeping key order.
 */
package com.valdenix.ai.vo

import com.valdenix.ai.http.HttpResponse
import java.util.LinkedHashMap

class StageAndPublisherResponse : HttpResponse<LinkedHashMap<String, List<PublisherItemData>>>()
