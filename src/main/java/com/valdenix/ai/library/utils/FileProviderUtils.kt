/*
 * Maps a file to a Uri whose scheme depends on the running API level.
 */
package com.valdenix.ai.library.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object FileProviderUtils {

    /**
     * From Android N a content URI of the provider "<packageName>.fileprovider", before that a
     * file URI.
     */
    @JvmStatic
    fun uriFromFile(context: Context, file: File?): Uri? {
        // A null file gives a null Uri rather than an exception.
        if (file == null) return null
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths.
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }
}
