/*
 * Callback interface whose single method receives a chosen PublisherItemData.
 */
package com.valdenix.ai.fragment

import com.valdenix.ai.vo.PublisherItemData

interface SelectedPublishResultListener {
    fun selectedResult(result: PublisherItemData)
}
