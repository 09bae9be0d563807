/*
 * Base for managers of a stored model. The model is loaded from storage on first access and then
 * cached. Both context and application read AppConfig.application.
 */
package com.valdenix.ai.library.storage

import android.app.Application
import android.content.Context
import com.valdenix.ai.library.config.AppConfig

abstract class BaseModelManager<T : BaseModel> @JvmOverloads constructor(private val modelClass: Class<T>, val storage: IStorage = PreferencesStorage.INSTANCE) {
    protected val model: T by lazy { storage.load(modelClass) }
    protected val context: Context
        get() = AppConfig.application
    protected val application: Application
        get() = AppConfig.application

    fun initialize() {}
}
