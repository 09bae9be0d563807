/*
 * Shows a fixed-size, centered loading popup with an icon and an optional message. The layout is
 * inflated at construction, and the init block fills the views, sizes and styles the window, then
 * sets the content. setIcon and setMsg change the views afterwards, and the focus hook lays the
 * window out again if it first appears with zero size.
 */
package com.valdenix.ai.library.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.valdenix.ai.library.R
import com.valdenix.ai.library.utils.dp2px

class LoadingDialog(context: Context, msg: String = "", isCancel: Boolean = true) : Dialog(context, android.R.style.Theme) {

    private var inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Inflated without a parent, so the layout root's own size params are not applied; the window
     * size set in init governs instead.
     */
    private var dialogView: View = inflater.inflate(R.layout.library_loading_dialog, null)

    private var dialogTvMsg: TextView = dialogView.findViewById(R.id.tv_msg)

    private var dialogImgIcon: ImageView = dialogView.findViewById(R.id.iv_image)
    init {
        // An empty message hides the text view, and setMsg later changes the text but does not
        // make it visible again.
        if (msg.isEmpty()) {
            dialogTvMsg.visibility = View.GONE;
        }
        dialogTvMsg.text = msg
        dialogImgIcon.setImageResource(R.drawable.library_loading_dialog)
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setLayout(dp2px(136f), dp2px(136f))

        window?.setBackgroundDrawableResource(R.drawable.library_loading_dialog_bg)
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setContentView(dialogView)
        // Back press dismisses only when isCancel is true, while touches outside the dialog never
        // dismiss it.
        setCancelable(isCancel)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window = window
        if (hasFocus && window != null) {
            val decorView = window.decorView
            // A decor view still measured at zero width or height is asked to lay out again once
            // the window gains focus.
            if (decorView.height == 0 || decorView.width == 0) {
                decorView.requestLayout()
            }
        }
    }

    /**
     * 设置图标
     */
    fun setIcon(@DrawableRes iconRes: Int) {
        dialogImgIcon.setImageResource(iconRes)
    }

    /**
     * 设置信息文本
     */
    fun setMsg(msg: String) {
        dialogTvMsg.text = msg
    }
}
