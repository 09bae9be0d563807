/*
 * Shows a toast with its own layout: one text line and an optional image, centered on screen. The
 * work is posted to AppConfig.handler. One Toast is kept through a weak reference and reused while
 * it can still be reached, so calls share it rather than each creating a new one.
 */
package com.valdenix.ai.library.utils

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.valdenix.ai.library.R
import com.valdenix.ai.library.config.AppConfig
import com.growingio.android.sdk.autoburry.VdsAgent
import java.lang.ref.WeakReference

object CustomToast {
    private var weakReference: WeakReference<Toast>? = null

    @SuppressLint("InflateParams")
    fun show(message: String, resultImage: Int?, duration: Int) {
        AppConfig.handler.post {
            // A cleared reference gives null, and then a new centered toast takes its place;
            // gravity is set only when a toast is created.
            val toast = weakReference?.get()
            val toastObject = if (toast == null) {
                val newToast = Toast(AppConfig.application)
                weakReference = WeakReference(newToast)
                newToast.setGravity(Gravity.CENTER, 0, 0)
                newToast
            } else {
                toast
            }

            // The layout is inflated again on every call and replaces the view of the reused
            // toast.
            toastObject.view = View.inflate(
                AppConfig.application,
                R.layout.library_toast_custom,
                null
            )
            toastObject.duration = duration
            val tvPrompt = toastObject.view?.findViewById<TextView>(R.id.tv_prompt)
            val ivImage = toastObject.view?.findViewById<ImageView>(R.id.iv_image)
            tvPrompt?.text = message
            if (resultImage != null) {
                ivImage?.apply {
                    visibility = View.VISIBLE
                    setImageResource(resultImage)
                }
            } else {
                ivImage?.visibility = View.GONE
            }
            toastObject.show()
            VdsAgent.showToast(toastObject)
        }
    }
}
