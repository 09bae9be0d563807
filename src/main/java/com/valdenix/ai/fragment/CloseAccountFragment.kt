/*
 * Shows a full-width dialog at the bottom of the screen where the user picks one of four
 * account-closing reasons and confirms. onClick makes the reason check boxes behave as a
 * single-choice group. The "other" reason reveals a text field with a length counter. setSubmitBt
 * keeps the confirm button's color and enabled state in step with the current selection and text.
 * Confirming sends a CancelRequest built from the checked box's tag and the typed text. On success
 * it clears AuthManager, finishes all activities and opens WelcomeActivity. The request's
 * subscription lives in mDisposable, which is disposed when the dialog is dismissed.
 */
package com.valdenix.ai.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ActivityUtils
import com.valdenix.ai.R
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.TouchDelegateUtil
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.main.WelcomeActivity
import com.valdenix.ai.repo.GtApiRepository
import com.valdenix.ai.user.AuthManager
import com.valdenix.ai.vo.CancelRequest
import io.reactivex.disposables.CompositeDisposable

/**
 * 申请注销.
 *
 */
class CloseAccountFragment : DialogFragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Holds the four reason boxes in a fixed order. onClick checks exactly one of them at a time,
     * and the confirm branch reads whichever one is checked.
     */
    private val checkBoxList: MutableList<CheckBox> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fragment_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(R.drawable.library_white_top_20_bg)
            decorView.setPadding(16f.dp2px(), 24f.dp2px(), 16f.dp2px(), 32f.dp2px())
            attributes.width = resources.displayMetrics.widthPixels
            attributes.height = 483f.dp2px()
        }
        return inflater.inflate(R.layout.fragment_close_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkBoxList.add(requireView().findViewById<CheckBox>(R.id.cb_do_not_lick))
        checkBoxList.add(requireView().findViewById<CheckBox>(R.id.cb_repeat_account))
        checkBoxList.add(requireView().findViewById<CheckBox>(R.id.cb_poor_experience))
        checkBoxList.add(requireView().findViewById<CheckBox>(R.id.cb_other_reason))
        checkBoxList.forEach {
            it.setOnClickListener(this)
            TouchDelegateUtil.setTouchDelegate(it, 10f.dp2px())
        }
        requireView().findViewById<TextView>(R.id.tv_sure_close).setOnClickListener(this)
        val editText: EditText = requireView().findViewById<EditText>(R.id.et_content)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Empty text disables submit and reads "0/200". Otherwise the counter shows length
            // over 200; for example, 12 characters read "12/200".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) {
                    setSubmitBt(false)
                    requireView().findViewById<TextView>(R.id.tv_content_count).text = "0/200"
                } else {
                    // Any non-empty text enables submit here, whichever reason box is currently
                    // checked.
                    setSubmitBt(true)
                    val textView = requireView().findViewById<TextView>(R.id.tv_content_count)
                    textView.text = "${s.length}/200"
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_close).let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

    }

    /**
     * Unchecks every box so that the caller can then check exactly one.
     */
    private fun refreshCheckBox() {
        checkBoxList.forEach { it.isChecked = false }
    }

    override fun onClick(v: View) {
        // A preset reason hides the text field and its counter and always enables submit. Text
        // typed earlier is kept in the hidden field and is still sent on confirm.
        if (v.id == requireView().findViewById<CheckBox>(R.id.cb_do_not_lick).id ||
            v.id == requireView().findViewById<CheckBox>(R.id.cb_repeat_account).id
            ||
            v.id == requireView().findViewById<CheckBox>(R.id.cb_poor_experience).id
        ) {
            refreshCheckBox()
            (v as CheckBox).isChecked = true
            requireView().findViewById<EditText>(R.id.et_content).apply {
                visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tv_content_count).apply {
                visibility = View.GONE
            }
            setSubmitBt(true)
        } else if (v.id == requireView().findViewById<CheckBox>(R.id.cb_other_reason).id) {
            refreshCheckBox()
            requireView().findViewById<CheckBox>(R.id.cb_other_reason).isChecked = true
            requireView().findViewById<EditText>(R.id.et_content).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_content_count).apply {
                visibility = View.VISIBLE
            }
            if (requireView().findViewById<EditText>(R.id.et_content).text.length > 0) {
                setSubmitBt(true)
            } else {
                setSubmitBt(false)
            }
        } else if (v.id == requireView().findViewById<TextView>(R.id.tv_sure_close).id) {
            // curId stays 0 if no box is checked, and that 0 is then sent as the reason id.
            var curId = 0;
            // The reason id is stored in each check box's tag
            checkBoxList.forEach {
                if (it.isChecked) {
                    // The tag must hold an integer string; a missing or non-numeric tag makes
                    // toInt throw.
                    curId = it.tag.toString().toInt()
                    // return@forEach only ends the current iteration, so a later checked box would
                    // overwrite curId. The click handling leaves only one box checked at a time.
                    return@forEach
                }

            }
            // The text field's current content is sent even when a preset reason has hidden the
            // field.
            val dispose = GtApiRepository.instance
                .cancel(CancelRequest(curId, requireView().findViewById<EditText>(R.id.et_content).text.toString()))
                .ioToMain().subscribe ({
                    ToastUtil.show("注销成功")
                    // AuthManager is cleared before every activity is finished and WelcomeActivity
                    // is started.
                    AuthManager.getInstance().clear()
                    ActivityUtils.finishAllActivities()
                    startActivity(Intent(AppConfig.application, WelcomeActivity::class.java))
                },{
                    // A failure only shows a toast; the dialog stays open, so the user can tap
                    // confirm again.
                    ToastUtil.show("注销失败")
                })
            // Adding the subscription to mDisposable lets onDismiss cancel it.
            dispose.addTo(mDisposable)
        }
    }

    /**
     * The color and the enabled flag always change together, so a disabled button is drawn with
     * the second color resource.
     */
    private fun setSubmitBt(enabled: Boolean) {
        if (enabled) {
            requireView().findViewById<TextView>(R.id.tv_sure_close).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FF4614))
            requireView().findViewById<TextView>(R.id.tv_sure_close).isEnabled = true
        } else {
            requireView().findViewById<TextView>(R.id.tv_sure_close).let {
                it.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_4DFF4614))
                it.isEnabled = false
            }

        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment CloseAccountFragment.
         */
        @JvmStatic
        fun newInstance(): CloseAccountFragment {
            return CloseAccountFragment()
        }
    }

    /**
     * Collects each cancel-request subscription made by this dialog.
     */
    private var mDisposable = CompositeDisposable()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Disposing here stops a pending cancel request from running its success or failure
        // handler after the dialog is gone.
        mDisposable.dispose()
    }
}
