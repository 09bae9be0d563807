/*
 * Dialog offering two ways to add words: a photo, which opens OcrCameraActivity once the camera
 * permission is granted, or manual entry, which opens ImportWordsEditActivity with an empty
 * string. The window is styled in onCreateView before the layout is inflated, and listeners are
 * attached in onViewCreated. Every button closes the dialog with dismissAllowingStateLoss.
 */
package com.valdenix.ai.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.valdenix.ai.R
import com.valdenix.ai.activity.ImportWordsEditActivity
import com.valdenix.ai.activity.OcrCameraActivity
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.library.utils.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions

class ImportWordsAddDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = ImportWordsAddDialogFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Skipped when there is no dialog window. The width is 288dp converted to pixels, the
        // height wraps the content, and the screen behind is dimmed by half.
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawableResource(R.drawable.library_white_corner_12_bg)
            // Zero padding lets the rounded background line up with the content edges.
            it.decorView.setPadding(0, 0, 0, 0)

            val lp: WindowManager.LayoutParams = it.attributes
            lp.width = dp2px(288f)
            lp.dimAmount = 0.5f
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        return inflater.inflate(R.layout.fragment_import_words_add_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // The state-loss variant does not throw if the host state is already saved.
            this.dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(R.id.iv_take_photo).setOnFastClickListener {
            // The dialog stays until the permission answer arrives, as the request is asked through
            // it; then it closes, and the camera or the refusal toast follows.
            RxPermissions(this).request(
                Manifest.permission.CAMERA
            ).subscribe {
                this.dismissAllowingStateLoss()
                // True only when the camera permission was granted.
                if (it) {
                    startActivity(Intent(requireActivity(), OcrCameraActivity::class.java))
                } else {
                    ToastUtil.show(getString(R.string.permission_request_failed))
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_manual).setOnFastClickListener {
            // Unlike the photo path, this one starts the editor before dismissing, with no
            // permission step.
            ImportWordsEditActivity.start(requireContext(), "")
            this.dismissAllowingStateLoss()
        }
    }
}
