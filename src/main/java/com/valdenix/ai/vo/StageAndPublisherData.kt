/*
 * Plain holder, without Gson annotations, pairing stage names with publisher entries.
 */
package com.valdenix.ai.vo

class StageAndPublisherData(
    val stageList: List<String>,
    val publisherList: List<PublisherItemData>
)
