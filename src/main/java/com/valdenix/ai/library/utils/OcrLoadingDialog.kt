/*
 * A loading dialog of dp2px(104f) per side with two states on one inflated view. show puts back
 * the loading image and tip. setFailedResult swaps in the failure image and tip, then dismisses
 * the dialog after 1500 ms. The failedTimer field holds that pending dismissal so that show and
 * window detachment can cancel it.
 */
package com.valdenix.ai.library.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.valdenix.ai.library.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.ioToMain
import com.growingio.android.sdk.autoburry.VdsAgent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class OcrLoadingDialog(context: Context, isCancel: Boolean = false) :
    Dialog(context, android.R.style.Theme) {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    private val dialogView: View = inflater.inflate(R.layout.library_layout_ocr_dialog, null)

    /**
     * Null until the first failure; each failure overwrites it with the latest timer.
     */
    private var failedTimer: Disposable? = null

    init {
        // This must come before setContentView, because window features can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            setLayout(dp2px(104f), dp2px(104f))
        }
        window?.setBackgroundDrawableResource(R.drawable.library_loading_dialog_bg)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setContentView(dialogView)
        setCancelable(isCancel)
    }

    override fun show() {
        // Stops a dismissal left over from an earlier failure, which would otherwise close the
        // dialog right after it is shown again.
        failedTimer?.dispose()
        val imageView=dialogView.findViewById<ImageView>(R.id.iv_image)
        imageView.setImageResource(R.drawable.library_ocr_loading)

        val tipView=dialogView.findViewById<TextView>(R.id.tv_tip)
        tipView.text= AppConfig.application.getString(R.string.ocr_loading_tip)
        // Reports the dialog to VdsAgent after the framework has shown it.
        super.show()
        VdsAgent.showDialog(this)
    }

    /**
     * Does not show the dialog; it only changes the views and schedules the dismissal.
     */
    fun setFailedResult(){
        val imageView=dialogView.findViewById<ImageView>(R.id.iv_image)
        imageView.setImageResource(R.drawable.library_icon_ocr_failed)

        val tipView=dialogView.findViewById<TextView>(R.id.tv_tip)
        tipView.text= AppConfig.application.getString(R.string.ocr_failed_tip)

        // The timer is stopped by the next show and when the window goes away.
        failedTimer = Observable.timer(1500, TimeUnit.MILLISECONDS).ioToMain().subscribe {
            dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        failedTimer?.dispose()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val window: Window? = getWindow()
        if (hasFocus && window != null) {
            val decorView = window.decorView
            // Zero width or height on gaining focus triggers another layout request.
            if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
                decorView.requestLayout()
            }
        }
    }
}
