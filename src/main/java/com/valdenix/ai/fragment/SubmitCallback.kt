/*
 * Declares one no-argument submit callback for implementers.
 */
package com.valdenix.ai.fragment

interface SubmitCallback {
    fun submit()
}
