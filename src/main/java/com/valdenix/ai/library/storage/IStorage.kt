/*
 * Loads, saves and clears BaseModel objects, one stored entry per class.
 */
package com.valdenix.ai.library.storage

interface IStorage {

    fun <T : BaseModel> load(clazz: Class<T>): T

    fun save(model: BaseModel)

    fun clear(clazz: Class<*>)
}
