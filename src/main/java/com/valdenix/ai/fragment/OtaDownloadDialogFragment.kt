/*
 * A modal, fixed-width dialog that shows download progress as a bar, a percent label and a tip
 * container that slides along the bar. After the first layout pass, onViewCreated measures the bar
 * once and derives how far the tip moves per percent. The host then calls setProgress with each
 * new value. Until that layout pass finishes, the step size is 0, so the tip stays at its start.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valdenix.ai.R
import com.valdenix.ai.library.utils.dp2px

class OtaDownloadDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): OtaDownloadDialogFragment {
            return OtaDownloadDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is sized here, before the layout is inflated: 288dp wide, height set by the
        // content, with the background dimmed at half strength.
        dialog?.window?.apply {
            this.setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.drawable.library_white_corner_12_bg)
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = this.attributes
            layoutParams.width = dp2px(288f)
            layoutParams.dimAmount = 0.5f
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = layoutParams
        }
        // With this off, back presses and outside taps do not close the dialog, so only code can
        // dismiss it.
        isCancelable = false
        return inflater.inflate(R.layout.fragment_ota_download_layout, container, false)
    }

    private var width = 0
    private var scrollDistance: Float = 0f
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ProgressBar>(R.id.ota_progress).let {
            // Widths read 0 until the view is laid out, so the measurement waits for a global
            // layout. The listener removes itself first, which makes it run only once.
            it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    val listener = this
                    requireView().findViewById<ProgressBar>(R.id.ota_progress).run {
                        viewTreeObserver.removeOnGlobalLayoutListener(listener)
                        // The qualified `this@` is needed because a bare `width` here would be the
                        // ProgressBar's own width.
                        this@OtaDownloadDialogFragment.width = this.width
                        // one percent of the bar's width, used to move the percent tip
                        scrollDistance = width / 100f
                        tipWidth = requireView().findViewById<RelativeLayout>(R.id.rv_progress_container).width
                    }
                }
            })
        }
    }
    private var currentProgress: Int = 0
    private var currentPosition: Float = 0f
    private var tipWidth: Int = 0
    /**
     * The view must exist, since requireView throws otherwise. A repeated value is skipped, and
     * because currentProgress starts at 0, a first call with 0 changes nothing. Example: a 300px
     * bar gives scrollDistance 3, so progress 50 shifts the tip by 150px.
     */
    fun setProgress(progress: Int) {
        if (this.currentProgress == progress) {
            return;
        }
        currentProgress = progress
        requireView().findViewById<TextView>(R.id.tv_percent).text = "%s%%".format(progress)
        requireView().findViewById<ProgressBar>(R.id.ota_progress).progress = progress
        currentPosition = scrollDistance * progress
        requireView().findViewById<RelativeLayout>(R.id.rv_progress_container).translationX = currentPosition
    }
}
