/*
 * Short entry points for toasts, all defaulting to Toast.LENGTH_SHORT. Plain text and images
 * chosen by the caller go through CustomToast, while success and error pass fixed icons to
 * CustomResultToast. Only show is @JvmStatic, so Java callers reach the others through INSTANCE.
 */
package com.valdenix.ai.library.utils

import android.widget.Toast
import androidx.annotation.DrawableRes
import com.valdenix.ai.library.R

object ToastUtil {
    @JvmStatic
    fun show(content: String, duration: Int = Toast.LENGTH_SHORT) {
        CustomToast.show(content, null, duration)
    }

    fun showSuccess(content: String, duration: Int = Toast.LENGTH_SHORT) {
        CustomResultToast.show(content, R.drawable.library_icon_toast_success, duration)
    }

    fun showError(content: String, duration: Int = Toast.LENGTH_SHORT) {
        CustomResultToast.show(content, R.drawable.library_icon_toast_failed, duration)
    }

    fun showImage(content: String, @DrawableRes iconImage: Int, duration: Int = Toast.LENGTH_SHORT) {
        CustomToast.show(content, iconImage,duration)
    }
}
