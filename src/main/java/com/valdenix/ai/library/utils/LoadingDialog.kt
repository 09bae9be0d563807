/*
 * A loading dialog of fixed size: a Dialog with a full-screen theme whose window is shrunk to
 * dp2px(136f) on each side and centered on a custom background. It has no title and does not
 * cancel on an outside touch. isCancel only decides whether back can cancel it.
 */
package com.valdenix.ai.library.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import com.valdenix.ai.library.R

class LoadingDialog(context: Context, isCancel: Boolean = false) :
    Dialog(context, android.R.style.Theme) {

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    private val dialogView: View = inflater.inflate(R.layout.library_loading_dialog1, null)

    init {
        // The no-title feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.apply {
            setLayout(  dp2px(136f),dp2px(136f))

        }
        window?.setBackgroundDrawableResource(R.drawable.library_loading_dialog_bg)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setContentView(dialogView)
        setCancelable(isCancel)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val window: Window? = getWindow()
        if (hasFocus && window != null) {
            val decorView = window.decorView
            // A decor view still measured at zero size when focus arrives gets another layout
            // pass.
            if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
                decorView.requestLayout()
            }
        }
    }
}
