/*
 * Lets the user edit a nickname passed in through the intent extra and save it through
 * MyInformationViewModel. onCreate reads the extra into nickName, then fills the edit field and
 * the counter, and only then wires the listeners, so the initial setText runs before the
 * TextWatcher exists and refreshRecord is called directly instead. Each later edit updates
 * nickName, the length counter and the clear icon's visibility. The title bar's save button sends
 * the current nickName to saveUserInfo, and a true value on saveSuccessLiveData shows a toast and
 * closes the page.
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
import android.widget.ImageView
import android.widget.TextView
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener

/**
 * @description: 设置昵称页面
 */
class NicknameActivity : BaseMvvmActivity<MyInformationViewModel>() {

    /**
     * Current text of the edit field: seeded from the intent, then kept in step by the TextWatcher
     * and read by the save button.
     */
    private var nickName = ""

    /**
     * setListener attaches the save click to this view, so getRightView must have assigned it by
     * then, or reading the lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var saveButton: View

    override fun getRightView(context: Context): View? {
        saveButton = TitleBarHelper.createRightView(getString(R.string.save), context)
        return saveButton
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.nick_name), context)
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initView()
        setListener()
    }

    override fun getLayout(): Int {
        return R.layout.activity_nickname
    }

    private fun initView() {
        findViewById<EditText>(R.id.et_nike_name).setText(nickName)
        refreshRecord()

        // Only a true emission closes the page; a false value leaves the user on it with the text
        // intact.
        mViewModel.saveSuccessLiveData.observe(this) {
            if (it) {
                ToastUtil.show(getString(R.string.save_success))
                finish()
            }
        }
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_nike_name).setText("")
        }
        findViewById<EditText>(R.id.et_nike_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                nickName = s.toString()
                refreshRecord()
                // The clear icon is hidden while the field is empty and shown as soon as it has
                // any text.
                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_clear).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Sends whatever nickName holds at click time under the key "nickname"; the result arrives
        // through saveSuccessLiveData, observed in initView.
        saveButton.setOnFastClickListener {
            mViewModel.saveUserInfo("nickname", nickName)
        }
    }

    private fun refreshRecord() {
        val limit = 16
        // Shows the current length over 16, for example a five-character name gives "5/16"; length
        // counts UTF-16 chars.
        val countRecord = String.format("%s/%s", nickName.length, limit)
        findViewById<TextView>(R.id.tv_content_count_record).text = countRecord
    }

    private fun parseIntent() {
        // A missing extra becomes an empty name, so the field starts blank and the counter reads
        // 0/16.
        nickName = intent.getStringExtra(EXTRA_NIKE_NAME) ?: ""
    }

    companion object {
        const val EXTRA_NIKE_NAME = "extra_nike_name"

        /**
         * Builds an explicit intent carrying the name under EXTRA_NIKE_NAME, which parseIntent
         * reads back.
         */
        fun startActivity(activity: Activity, nikeName: String) {
            val intent = Intent()
            intent.setClass(activity, NicknameActivity::class.java)
            intent.putExtra(EXTRA_NIKE_NAME, nikeName)
            activity.startActivity(intent)
        }
    }

}
