/*
 * Callback with a single method that gives its implementer an Int task id.
 */
package com.valdenix.ai.library.utils

interface TaskChangeListener {
    fun onTaskChanged(taskId: Int)
}
