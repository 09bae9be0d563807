/*
 * A modal upgrade prompt that shows the upgrade notes passed in through its arguments and offers
 * cancel and confirm buttons. newInstance packs the URL and notes into the fragment arguments.
 * onViewCreated then reads them back before it wires up the buttons. Confirm notifies the listener
 * set through setUpgradeListener and then closes the dialog. If either argument is missing, the
 * dialog dismisses itself.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valdenix.ai.R
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.setOnFastClickListener

class OtaUpgradeDialogFragment : DialogFragment(){

    companion object {
        @JvmStatic
        fun newInstance(url: String, content: String): OtaUpgradeDialogFragment {
            return OtaUpgradeDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString(KEY_OTA_URL, url)
                bundle.putString(KEY_UPGRADE_CONTENT, content)
                arguments = bundle
            }
        }

        private const val KEY_OTA_URL = "ota_url"
        private const val KEY_UPGRADE_CONTENT = "upgrade_content"
        const val TAG = "OtaUpgradeDialogFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window gets the same centred 288dp, half-dimmed setup as the download dialog.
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
        isCancelable = false
        return inflater.inflate(R.layout.fragment_ota_upgrade_details_layout, container, false)
    }

    /**
     * initData runs first, so a dialog that is missing its arguments is already dismissing when
     * the buttons are wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnFastClickListener {
            dismiss()
        }
        // If no listener is set, confirm just closes the dialog.
        requireView().findViewById<TextView>(R.id.tv_sure).setOnFastClickListener {
            otaUpgradeResult?.upgrade()
            dismiss()
        }
    }

    interface OtaUpgradeResult{
        fun upgrade()
    }
    /**
     * The listener is a plain field. It is not saved in the arguments.
     */
    var otaUpgradeResult: OtaUpgradeResult? = null
    fun setUpgradeListener(result: OtaUpgradeResult){
        this.otaUpgradeResult = result
    }

    /**
     * Both are assigned only after initData succeeds, and reading either before then throws.
     */
    lateinit var mOtaUrl : String
    lateinit var mUpgradeContent : String
    private fun initData(){
        // `as? String` yields null if the key is absent or holds a different type, and either case
        // leads to the early dismiss below.
        val url = arguments?.get(KEY_OTA_URL) as? String
        val upgradeContent = arguments?.get(KEY_UPGRADE_CONTENT) as? String

        if(url == null || upgradeContent == null){
            this.dismiss()
            Blog.e(TAG, "init data fails url=$url upgradeContent=$upgradeContent")
            return
        }
        this.mUpgradeContent = upgradeContent
        this.mOtaUrl = url
        // "|" separates the lines of the upgrade notes
        val updateContent = mUpgradeContent.replace("|", "\n")
        requireView().findViewById<TextView>(R.id.tv_update_content).text = updateContent
    }


}
