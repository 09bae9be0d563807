/*
 * One eagerly created instance stores each book's word list as a JSON string under the book id, so
 * a new list replaces the old one.
 */
package com.valdenix.ai.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valdenix.ai.library.config.AppConfig

/**
 * Caches the header word list of each book, so the study detail screen can show it after the
 * device asked for it. Stored per user and backend host through AppConfig.getSp.
 */
class WordsHeaderManager private constructor() {

    private val gson = Gson()

    fun addWordsHeader(bookId: String, words: ArrayList<String>) {
        // apply() writes asynchronously.
        AppConfig.getSp(SP_NAME).edit().putString(bookId, gson.toJson(words)).apply()
    }

    fun getWordHeader(bookId: String): List<String>? {
        val json = AppConfig.getSp(SP_NAME).getString(bookId, null) ?: return null
        // The list is read back through TypeToken because a plain class literal would lose the
        // String element type.
        return gson.fromJson(json, object : TypeToken<List<String>>() {}.type)
    }

    companion object {
        private const val SP_NAME = "words_header"

        private val sInstance = WordsHeaderManager()

        @JvmStatic
        fun getInstance(): WordsHeaderManager = sInstance
    }
}
