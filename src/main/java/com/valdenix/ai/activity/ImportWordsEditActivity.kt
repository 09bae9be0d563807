/*
 * Lets the user edit text for word import, asks the view model which words the text contains, and
 * hands any found words on to ImportWordsResultActivity. The found words go into
 * ImportWordsManager before the result screen starts, because that screen finishes at once when
 * the manager's list is empty. This screen then closes itself.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import com.valdenix.ai.R
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.repo.ImportWordsManager
import kotlinx.android.synthetic.main.activity_import_words_edit.*

class ImportWordsEditActivity : BaseMvvmActivity<CommonViewModel>() {

    override fun getLeftView(context: Context) = TitleBarHelper.createBackView(context)
    override fun getMiddleView(context: Context) =
            TitleBarHelper.createMiddleView(getString(R.string.import_words), context)

    override fun getLayout(): Int {
        return R.layout.activity_import_words_edit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so the edit box starts blank.
        val content = intent.getStringExtra(EXTRA_CONTENT) ?: ""
        tv_tip.text = Html.fromHtml(getString(R.string.import_words_tip))
        et_content.setText(content)

        bt_submit.setOnFastClickListener {
            // Trimmed so that input made only of whitespace counts as empty and is never sent.
            val content = et_content.text.toString().trim()
            if (content.isNotEmpty()) {
                // The subscription is added to mDisposable, and any error shows the same
                // network-failure toast.
                mViewModel.judgeContainWord(content).subscribe({ ret ->
                    if (ret.isNotEmpty()) {
                        ImportWordsManager.addImportWords(ret)
                        ImportWordsResultActivity.start(this@ImportWordsEditActivity, ArrayList(ret))
                        finish()
                    } else {
                        ToastUtil.show("未识别单词，请重新识别")
                    }

                }, {
                    ToastUtil.show("网络异常，请稍后重试")
                }).addTo(mDisposable)
            } else {
                ToastUtil.show("你还未输入内容哦")
            }
        }

    }

    companion object {
        /**
         * Intent key for the text that prefills the edit box, written by start and read in
         * onCreate.
         */
        const val EXTRA_CONTENT = "extra_content"

        @JvmStatic
        fun start(context: Context, result: String) {
            context.startActivity(Intent(context, ImportWordsEditActivity::class.java)
                    .putExtra(EXTRA_CONTENT, result))
        }
    }

}
