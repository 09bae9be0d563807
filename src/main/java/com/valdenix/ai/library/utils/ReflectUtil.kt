/*
 * Recovers a generic type argument at run time, for base classes that need the class of their own
 * type parameter.
 */
package com.valdenix.ai.library.utils

import java.lang.reflect.ParameterizedType

object ReflectUtil {

    /**
     * The first class type argument found walking up from [clazz]'s superclass, e.g. the VM of
     * `class A : BaseMvvmActivity<VM>()`.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getGenericType(clazz: Class<*>): Class<T> {
        var current: Class<*>? = clazz
        while (current != null) {
            val type = current.genericSuperclass
            if (type is ParameterizedType) {
                // Only a plain Class matches; type variables and parameterized arguments are
                // skipped, so the search keeps climbing past them.
                type.actualTypeArguments.firstOrNull { it is Class<*> }?.let { return it as Class<T> }
            }
            current = current.superclass
        }
        throw IllegalArgumentException("No generic type argument on " + clazz.name)
    }
}
