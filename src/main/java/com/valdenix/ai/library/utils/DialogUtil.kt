/*
 * Builds the app's dialogs on top of createDialog, which fixes width and gravity, and
 * createCenterDialog, which also fills the title and content. Apart from showCommonBottomDialog,
 * every method returns the dialog without showing it, so the caller must call show().
 */
package com.valdenix.ai.library.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valdenix.ai.library.R
import com.valdenix.ai.library.widget.LoadingDialog as MessageLoadingDialog

object DialogUtil {

    /**
     * Title and content are hidden when empty. Either button dismisses the dialog, then runs its
     * listener.
     */
    fun createSubmitDialog(
        activity: Activity,
        title: String,
        content: String,
        positive: String,
        negative: String,
        onPositive: View.OnClickListener,
        onNegative: View.OnClickListener
    ): Dialog? {
        // The layout must contain tv_title, tv_content, tv_positive and tv_negative. The dialog
        // stays cancelable, so closing it by back press or an outside tap runs neither listener.
        val dialog = createCenterDialog(activity, R.layout.library_dialog_submit, title, content)
        dialog.bindButton(R.id.tv_positive, positive, onPositive)
        dialog.bindButton(R.id.tv_negative, negative, onNegative)
        return dialog
    }

    /**
     * One button, which is the only way to close it.
     */
    fun createAlertDialog(
        activity: Activity,
        title: String,
        content: String,
        button: String,
        onClick: View.OnClickListener
    ): Dialog {
        val dialog = createCenterDialog(activity, R.layout.library_dialog_alert, title, content)
        dialog.bindButton(R.id.tv_confirm, button, onClick)
        // Back press and outside taps no longer close it.
        dialog.setCancelable(false)
        return dialog
    }

    fun createLoadingDialog(activity: Activity): Dialog {
        return LoadingDialog(activity)
    }

    fun createConnectingDialog(activity: Activity): Dialog {
        return MessageLoadingDialog(activity, "设备连接中…", false)
    }

    /**
     * Not cancelable; BaseActivity fills tv_progress and pb_progress and dismisses it when the
     * sync ends.
     */
    fun createSyncProcessDialog(activity: Activity): Dialog {
        // Uses the same 280dp centred frame as the other dialogs, and the text shows 0% until
        // progress arrives.
        val dialog = createDialog(activity, R.layout.library_dialog_sync_process, dp2px(280f), Gravity.CENTER)
        dialog.findViewById<TextView>(R.id.tv_progress).text = "0%"
        dialog.setCancelable(false)
        return dialog
    }

    fun createOcrLoadingDialog(activity: Activity): OcrLoadingDialog {
        return OcrLoadingDialog(activity)
    }

    /**
     * Asks to bind a device by scanning its code: onOk for 去扫码, onCancel for 不再提示.
     */
    fun createBindTipDialog(activity: Activity, onOk: View.OnClickListener, onCancel: View.OnClickListener): Dialog {
        // Reuses the submit layout with a fixed title and text. It stays cancelable, so back press
        // closes it without running onOk or onCancel.
        val dialog = createCenterDialog(
            activity, R.layout.library_dialog_submit,
            "绑定设备", "打开电子单词机，扫描屏幕上的二维码即可绑定设备"
        )
        dialog.bindButton(R.id.tv_positive, "去扫码", onOk)
        dialog.bindButton(R.id.tv_negative, "不再提示", onCancel)
        return dialog
    }

    fun createScanBindTipDialog(activity: Activity): Dialog? {
        val dialog = createCenterDialog(
            activity, R.layout.library_dialog_alert,
            "扫码绑定", "请扫描电子单词机屏幕上显示的二维码"
        )
        // No setCancelable(false) here, so back press also closes it; the button only dismisses,
        // through an empty listener.
        dialog.bindButton(R.id.tv_confirm, "我知道啦") {}
        return dialog
    }

    /**
     * A list at the bottom of the screen, one row per entry in the map's order, and a cancel row.
     * A tap dismisses the dialog, then runs the entry's listener.
     */
    fun showCommonBottomDialog(activity: Activity, items: Map<String, View.OnClickListener>) {
        // Full width at the bottom, where createCenterDialog uses a 280dp centred frame.
        val dialog = createDialog(
            activity, R.layout.library_dialog_common_bottom,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM
        )
        val container = dialog.findViewById<LinearLayout>(R.id.ll_items)
        // Rows follow the map's iteration order, so a map from mapOf keeps the order in which the
        // items were given.
        for ((text, listener) in items) {
            val item = TextView(activity)
            item.text = text
            item.textSize = 16f
            item.gravity = Gravity.CENTER
            item.setTextColor(ContextCompat.getColor(activity, R.color.color_1B1E2E))
            item.setOnClickListener {
                dialog.dismiss()
                listener.onClick(it)
            }
            // Each row is full width and 56dp tall, with centred 16sp text.
            container.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(56f)))
        }
        // Cancel only dismisses, so no entry's listener runs.
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun createCenterDialog(activity: Activity, layoutId: Int, title: String, content: String): Dialog {
        val dialog = createDialog(activity, layoutId, dp2px(280f), Gravity.CENTER)
        dialog.findViewById<TextView>(R.id.tv_title).apply {
            text = title
            visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        }
        dialog.findViewById<TextView>(R.id.tv_content).apply {
            text = content
            visibility = if (content.isEmpty()) View.GONE else View.VISIBLE
        }
        return dialog
    }

    private fun createDialog(activity: Activity, layoutId: Int, width: Int, gravity: Int): Dialog {
        val dialog = Dialog(activity)
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutId)
        dialog.window?.apply {
            // A transparent window background lets only the layout's own background show.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The width is given by the caller in pixels, and the height wraps the content.
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(gravity)
        }
        return dialog
    }

    private fun Dialog.bindButton(id: Int, label: String, listener: View.OnClickListener) {
        findViewById<TextView>(id).apply {
            text = label
            setOnClickListener {
                // Dismissing first means a listener that opens another dialog does so after this
                // one is gone.
                dismiss()
                listener.onClick(it)
            }
        }
    }
}
