/*
 * load() attaches this storage to each model it returns, so the model's own save() writes back
 * through here.
 */
package com.valdenix.ai.library.storage

import android.content.SharedPreferences
import com.google.gson.Gson
import com.valdenix.ai.library.config.AppConfig

/**
 * Keeps each model as Gson JSON in the SharedPreferences file [name], keyed by the model's class
 * name. The file is opened on use, so instances can be made before AppConfig.init.
 */
class PreferencesStorage private constructor(private val name: String) : IStorage {

    private val gson = Gson()

    private val preferences: SharedPreferences
        get() = AppConfig.getCommonSP(name)

    override fun <T : BaseModel> load(clazz: Class<T>): T {
        val json = preferences.getString(clazz.name, null)
        // A missing entry, or JSON that Gson reads as null, yields a new instance, which needs a
        // no-argument constructor.
        val model = (if (json == null) null else gson.fromJson(json, clazz)) ?: clazz.newInstance()
        model.storage = this
        return model
    }

    override fun save(model: BaseModel) {
        preferences.edit().putString(model.javaClass.name, gson.toJson(model)).apply()
    }

    override fun clear(clazz: Class<*>) {
        // Removes the entry only; models already loaded keep their values, and a later save()
        // writes them back.
        preferences.edit().remove(clazz.name).apply()
    }

    companion object {
        private const val DEFAULT_NAME = "preferences_storage"

        @JvmField
        val INSTANCE = PreferencesStorage(DEFAULT_NAME)

        @JvmStatic
        fun getInstance(name: String): PreferencesStorage = PreferencesStorage(name)
    }
}
