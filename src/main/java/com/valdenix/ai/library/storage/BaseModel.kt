/*
 * A model keeps a link to its storage that save() uses, and clean() resets its fields by
 * reflection.
 */
package com.valdenix.ai.library.storage

import java.lang.reflect.Modifier

/**
 * A model saved as JSON by the storage that loaded it. Subclasses call save() from their setters.
 */
open class BaseModel {

    @Transient
    internal var storage: IStorage? = null

    /**
     * Does nothing for a model that was not loaded from a storage.
     */
    fun save() {
        storage?.save(this)
    }

    /**
     * Puts every field back to the value a new instance has, then calls onClean().
     */
    fun clean() {
        // Needs a no-argument constructor. Fields take the defaults' values by reference,
        // BaseModel's own fields are skipped, and nothing is saved here.
        val defaults = javaClass.newInstance()
        var clazz: Class<*>? = javaClass
        while (clazz != null && clazz != BaseModel::class.java) {
            for (field in clazz.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || Modifier.isTransient(field.modifiers)) continue
                field.isAccessible = true
                field.set(this, field.get(defaults))
            }
            clazz = clazz.superclass
        }
        onClean()
    }

    open fun onClean() {}
}
