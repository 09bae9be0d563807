/*
 * Plain holder joining a WordDetailData with memoryCode and memoryMethod strings, all required.
 */
package com.valdenix.ai.vo

class WordDetailAndMemoryInfo(
    val wordDetailData: WordDetailData,
    val memoryCode: String,
    val memoryMethod: String
)
