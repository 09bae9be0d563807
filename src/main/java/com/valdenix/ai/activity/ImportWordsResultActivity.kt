/*
 * Shows the details of words queued for import, lets the user delete or add entries, and submits
 * the final list to a word book. The shared ImportWordsManager holds the word list and the book
 * id: parseIntent checks it, initData and onNewIntent load details for it, deleteWord trims it and
 * onDestroy releases it. The details returned by the view model fill mWordsDataSource, which is
 * also the adapter's backing list. Submit sends the words taken from that list, not from the
 * manager.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.valdenix.ai.R
import com.valdenix.ai.adapter.ImportWordsListAdapter
import com.valdenix.ai.common.RefreshSelfBuildDictionaryListEvent
import com.valdenix.ai.common.RefreshSelfBuildWordsListEvent
import com.valdenix.ai.fragment.ImportWordsAddDialogFragment
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.http.exception.ApiException
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.repo.ImportWordsManager
import com.valdenix.ai.vo.WordDetailData
import kotlinx.android.synthetic.main.activity_import_words_result.*
import org.greenrobot.eventbus.EventBus

class ImportWordsResultActivity : BaseMvvmActivity<ImportWordsResultViewModel>() {

    private var mWordsList: List<String>? = null
    /**
     * Holds the fetched details shown in the list, and is cleared and refilled on each successful
     * detail load.
     */
    private var mWordsDataSource = mutableListOf<WordDetailData>()

    override fun getLeftView(context: Context) = TitleBarHelper.createBackView(context)
    override fun getMiddleView(context: Context) =
            TitleBarHelper.createMiddleView(getString(R.string.import_words), context)

    override fun getLayout() = R.layout.activity_import_words_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (parseIntent()) {
            initView()
            initData()
        } else {
            finish()
        }
    }

    private fun parseIntent(): Boolean {
        val wordsList = intent.getStringArrayListExtra(EXTRA_WORDS_LIST)
        // Both the intent list and the manager's list must be non-empty. Otherwise the activity
        // finishes before any view is set up.
        return if (wordsList.isNullOrEmpty() || ImportWordsManager.importWords.isEmpty()) {
            Blog.e(TAG, "parseIntent error")
            false
        } else {
            mWordsList = wordsList
            return true
        }
    }


    private fun initView() {
        rv_import_words_result.adapter = importWordsResultAdapter

        bt_continue_add.setOnFastClickListener {
            ImportWordsAddDialogFragment.newInstance().show(supportFragmentManager, "ImportWordsAddDialogFragment")
        }

        bt_submit.setOnFastClickListener {
            if (mWordsDataSource.isEmpty()) {
                ToastUtil.show("单词列表为空")
                return@setOnFastClickListener
            }

            // Only the word strings from the loaded details are sent, in list order.
            var requestWords = mutableListOf<String>()
            mWordsDataSource.forEach {
                requestWords.add(it.word)
            }
            mViewModel.addWords(ImportWordsManager.bookId, requestWords).subscribe({
                ToastUtil.show("添加成功")
                // On success, two refresh events are posted on the default EventBus before the
                // screen closes.
                EventBus.getDefault().post(RefreshSelfBuildWordsListEvent())
                EventBus.getDefault().post(RefreshSelfBuildDictionaryListEvent())
                finish()
            }, {
                // The code part is null for any error that is not an ApiException.
                ToastUtil.show("添加失败 ${(it as? ApiException)?.code}")
                Blog.e(TAG, "addWords failed $it")
            }).addTo(mDisposable)
        }
    }

    private fun initData() {
        getWordsDetails(ImportWordsManager.importWords)
    }

    /**
     * A new intent reloads details from the manager's current list, not from the intent extra.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initData()
    }

    private fun getWordsDetails(words: List<String>) {
        mViewModel.getWordDetails(words).subscribe({
            mWordsDataSource.clear()
            mWordsDataSource.addAll(it)
            importWordsResultAdapter.setList(mWordsDataSource)
        }, {
            // On failure the data list is left as it was, and only the empty-view layout is set.
            importWordsResultAdapter.setEmptyView(R.layout.rl_empty_view_layout)
        }).addTo(mDisposable)
    }

    private val importWordsResultAdapter by lazy {
        ImportWordsListAdapter(mWordsDataSource).apply {
            addChildClickViewIds(R.id.tv_delete_word)
            // Only the delete view registered above triggers this child-click handler.
            setOnItemChildClickListener { adapter, _, position ->
                deleteWord(adapter, position)
            }
            // Tapping a row opens its word detail, passing a fixed string, the row's word and the
            // paraphrase text currently shown in that row.
            setOnItemClickListener { _, view, position ->
                WordDetailActivity.start(this@ImportWordsResultActivity, "高中", mWordsDataSource[position].word,
                        view.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_paraphrase).text.toString())
            }
        }
    }

    private fun deleteWord(adapter: BaseQuickAdapter<*, *>, position: Int) {
        DialogUtil.createSubmitDialog(this, "", "是否删除选中单词？", "确认", "取消", {
            // The same position is removed from the manager and from the adapter, so both lists
            // must stay in the same order.
            ImportWordsManager.removeWords(position)
            adapter.removeAt(position)
        }, {
        })?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls release on the shared manager once this screen is destroyed.
        ImportWordsManager.release()
    }

    companion object {

        private const val TAG = "ImportWordsResultActivity"
        private const val EXTRA_WORDS_LIST = "extra_words_list"

        @JvmStatic
        fun start(context: Context, wordsList: ArrayList<String>) {
            context.startActivity(Intent(context, ImportWordsResultActivity::class.java)
                    .putStringArrayListExtra(EXTRA_WORDS_LIST, wordsList))
        }

    }
}
