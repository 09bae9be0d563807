/*
 * Makes sure a file exists on disk, creating its parent directories first, and returns it.
 */
package com.valdenix.ai.library.utils

import java.io.File

object FileUtil {

    /**
     * Creates the file at [path] (and its missing parent directories) if it does not exist yet.
     */
    @JvmStatic
    fun create(path: String): File {
        val file = File(path)
        // Parents come first, or createNewFile would throw an IOException.
        file.parentFile?.mkdirs()
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }
}
