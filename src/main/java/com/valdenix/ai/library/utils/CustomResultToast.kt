/*
 * Shows a centred toast built from a custom layout with a message and an image resource. Work is
 * posted to AppConfig's handler, and the Toast is kept through a weak reference so later calls
 * reuse it while it is still reachable.
 */
package com.valdenix.ai.library.utils

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.valdenix.ai.library.R
import com.valdenix.ai.library.config.AppConfig
import com.growingio.android.sdk.autoburry.VdsAgent
import java.lang.ref.WeakReference

object CustomResultToast {

    private var weakReference: WeakReference<Toast?>? = null

    /**
     * 显示自定义强提示
     */
    fun show(message: String, resultImage: Int, duration: Int) {
        with(AppConfig) {
            handler.post {
                //复用已有的Toast，没有则创建一个新的
                var toast = weakReference?.get()
                // A new Toast is made only when none exists or the old one was collected, so
                // gravity is set just once per instance.
                if (toast == null) {
                    toast = Toast(application)
                    weakReference = WeakReference(toast)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                }
                //加载布局File
                val layout = View.inflate(
                    application,
                    R.layout.library_toast_result_custom,
                    null
                )
                toast.setView(layout)
                toast.duration = duration
                //找到视图中对应的Id
                val tvMessage = toast.view?.findViewById<TextView>(R.id.tv_prompt)
                val imageView = toast.view?.findViewById<ImageView>(R.id.iv_image)
                //为TextView设置内容
                tvMessage?.text = message
                imageView?.setImageResource(resultImage)
                //显示
                toast.show()
                VdsAgent.showToast(toast)
            }
        }
    }
}
