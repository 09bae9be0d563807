/*
 * Defines a one-method callback contract whose close() is implemented by a listener.
 */
package com.valdenix.ai.fragment

interface CloseAccountListener {
    fun close()
}
