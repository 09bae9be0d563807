/*
 * Holds the words a user imports in one process-wide list, plus a book id. release empties the
 * list but leaves bookId unchanged.
 */
package com.valdenix.ai.repo

/**
 * 用于临时保存用户导入的单词列表
 */
object ImportWordsManager {
    val importWords = mutableListOf<String>()
    var bookId = 0

    fun addImportWords(words: List<String>) {
        importWords.addAll(words)
    }

    fun removeWords(position: Int) {
        importWords.removeAt(position)
    }

    fun release() {
        importWords.clear()
    }
}
