/*
 * Classifies a dictionary as a school-level book from its numeric id and its display name.
 */
package com.valdenix.ai.util

import com.valdenix.ai.vo.DictionaryData

object BookUtil {
    fun isK12(dictionaryData: DictionaryData): Boolean {
        // Ids of 10000 and up are never classified as school-level; below that, showName only has
        // to contain any one of the three school-stage keywords somewhere.
        return if (dictionaryData.bookId < 10000) {
            dictionaryData.showName.contains("小学") || dictionaryData.showName.contains("初中") || dictionaryData.showName.contains("高中")
        } else {
            false
        }
    }
}
