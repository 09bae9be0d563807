/*
 * Shows a full-width dialog anchored to the bottom of the screen that confirms an
 * account-cancellation application and passes the decision to a SubmitCallback supplied by the
 * caller. The window is styled in onCreateView before the layout is inflated, and onViewCreated
 * wires up the apply button and the close icon. Callers create the dialog with newInstance and
 * register the callback with setSubmitCallback before the user taps apply. The dialog dismisses
 * itself after submit() runs or when closed.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valdenix.ai.R
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.setOnFastClickListener

/**
 * 申请注销.
 *
 */
class ApplyCloseAccountFragment : DialogFragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fragment_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is adjusted here because the dialog object already exists when onCreateView
        // runs. The width takes the full screen width in pixels, and the height is fixed at 428
        // dp.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(R.drawable.library_white_top_20_bg)
            decorView.setPadding(16f.dp2px(), 24f.dp2px(), 16f.dp2px(), 32f.dp2px())
            attributes.width = resources.displayMetrics.widthPixels
            attributes.height = 428f.dp2px()
        }
        return inflater.inflate(R.layout.fragment_appply_close_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val button: TextView = requireView().findViewById<TextView>(R.id.tv_apply_for_cancellation)
        button.setOnFastClickListener {
            // With no callback set, the tap does nothing and the dialog stays open. With a
            // callback, submit() runs first and the dialog is then dismissed.
            if (mSubmitCallback != null) {
                mSubmitCallback!!.submit()
                dismissAllowingStateLoss()
            }
        }
        // dismissAllowingStateLoss still dismisses the dialog after the host's state has been
        // saved.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private var mSubmitCallback: SubmitCallback? = null

    fun setSubmitCallback(listener: SubmitCallback) {
        mSubmitCallback = listener
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment ApplyCloseAccountFragment.
         */
        @JvmStatic
        fun newInstance(): ApplyCloseAccountFragment {
            return ApplyCloseAccountFragment()
        }
    }
}
