/*
 * Edits the user's signature, starting from the text passed in the launch intent. Each edit
 * updates the signature field and a length counter. Save hands the text to MyInformationViewModel,
 * and when that view model reports success the screen shows a toast and closes. saveButton is
 * created in getRightView and must exist before setListener attaches its handler.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener

/**
 * description:签名编辑页面
 */
class SignatureActivity : BaseMvvmActivity<MyInformationViewModel>() {

    companion object {
        /**
         * In this file, CONTENT_LIMIT appears only in the counter text.
         */
        private const val CONTENT_LIMIT = 30
        private const val EXTRA_SIGNATURE = "extra_signature"

        /**
         * The current signature travels as an intent extra under EXTRA_SIGNATURE.
         */
        fun startActivity(activity: Activity, signature: String) {
            val intent = Intent()
            intent.setClass(activity, SignatureActivity::class.java)
            intent.putExtra(EXTRA_SIGNATURE, signature)
            activity.startActivity(intent)
        }
    }

    /**
     * Assigned in getRightView. It has to be set before setListener runs, or reading it throws.
     */
    lateinit var saveButton: View

    private var signature: String = ""

    override fun getLayout(): Int = R.layout.activity_signature

    override fun getRightView(context: Context): View? {
        saveButton = TitleBarHelper.createRightView(getString(R.string.save), context)
        return saveButton
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.specific_signature), context)
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // parseIntent runs first so that initView can put the passed signature into the EditText.
        parseIntent()
        initView()
        setListener()
    }

    private fun initView() {
        // The text watcher is added only later, so this setText does not fire it. That is why
        // refreshRecord is called directly here.
        findViewById<EditText>(R.id.et_signature).setText(signature)
        refreshRecord()
        // Only a true value shows the toast and finishes the activity. A false value is ignored.
        mViewModel.saveSuccessLiveData.observe(this) {
            if (it) {
                ToastUtil.show(getString(R.string.save_success))
                finish()
            }
        }

    }

    private fun setListener() {
        findViewById<EditText>(R.id.et_signature).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change replaces the whole cached signature with the field's current text.
                signature = s.toString()
                refreshRecord()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        saveButton.setOnFastClickListener {
            // Saves under the key "signature" with the latest text.
            mViewModel.saveUserInfo("signature", signature)
        }
    }

    private fun refreshRecord() {
        // For example, "hello" gives "5/30".
        findViewById<TextView>(R.id.tv_content_count_record).text =
            String.format("%s/%s", signature.length, CONTENT_LIMIT)
    }

    private fun parseIntent() {
        // A missing extra gives an empty signature.
        signature = intent.getStringExtra(EXTRA_SIGNATURE) ?: ""
    }

}
