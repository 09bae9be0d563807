/*
 * Shows word details for a list of words passed in the fragment arguments, loading them 20 at a
 * time. The fragment removes each batch from its own copy of the list and sends it in one detail
 * request. Results are appended to the adapter. The adapter's load-more listener asks for the next
 * batch, and a batch shorter than 20 marks the end. Only the first request shows the loading
 * dialog. A failed batch is put back at the front of the list so the next attempt sends it again.
 */
package com.valdenix.ai.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdenix.ai.R
import com.valdenix.ai.activity.CommonViewModel
import com.valdenix.ai.activity.WordDetailActivity
import com.valdenix.ai.adapter.WordsListAdapter
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmFragment
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.repo.JxwApiRepository
import com.valdenix.ai.vo.WordDetailData
import com.valdenix.ai.vo.WordsDetailRequest
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 学习部分列表页面
 */
class StudyDetailWordListFragment : BaseMvvmFragment<CommonViewModel>() {
    /**
     * Read lazily on first use and copied into a mutable list, so batches can be removed without
     * touching the argument bundle.
     */
    private val mWordsList: MutableList<String> by lazy { requireArguments().getStringArrayList(ARG_WORDS_LIST)!!.toMutableList() }
    private val mStage: String by lazy { requireArguments().getString(ARG_STAGE)!! }
    /**
     * Raised by load-more and lowered after a failed later page. It is read only by the failure
     * handler, to tell the first request from later ones.
     */
    private var mPage = 1
    private val mDataSource = mutableListOf<WordDetailData>()
    private var loadingDialog: Dialog? = null
    private val mAdapter by lazy {
        WordsListAdapter(mStage, mDataSource).apply {
                loadMoreModule.isEnableLoadMore = true
                loadMoreModule.isAutoLoadMore = true
                // Each load-more trigger moves to the next page and sends the next 20 words still
                // left in mWordsList.
                loadMoreModule.setOnLoadMoreListener {
                    mPage++
                    requestData()
                }
                // The detail screen gets the stage, the word at that position in mDataSource, and
                // the paraphrase text currently shown in the tapped row.
                setOnItemClickListener { _, view, position ->
                    WordDetailActivity.start(
                            requireActivity(),
                            mStage,
                            mDataSource[position].word,
                            view.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_paraphrase).text.toString()
                    )
                }
        }
    }

    companion object {
        private const val TAG = "StudyDetailWordListFragment"
        private const val ARG_WORDS_LIST = "arg_words_list"
        private const val ARG_STAGE = "arg_stage"
        /**
         * The list is copied into an ArrayList because putStringArrayList needs that type.
         */
        fun newInstance(wordsList: MutableList<String>, stage: String) =
                StudyDetailWordListFragment().apply {
                    arguments = Bundle().apply {
                        putStringArrayList(ARG_WORDS_LIST, ArrayList(wordsList))
                        putString(ARG_STAGE, stage)
                    }
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // initView runs only from onViewCreated, where the fragment's view has already been
        // created.
        view!!.findViewById<RecyclerView>(R.id.rl_words_list).adapter = mAdapter
        loadingDialog = DialogUtil.createLoadingDialog(requireActivity())
        // With no words, the empty view is shown and no request is sent; the dialog is created but
        // never shown.
        if (mWordsList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.rl_empty_view_layout)
        } else {
            loadingDialog?.let {
                it.show()
                VdsAgent.showDialog(it)
            }
            requestData()
        }
    }

    /**
     * 根据20个单词查询 获取接口请求参数的list
     */
    private fun requestData() {
        // The batch is removed from mWordsList here, before the request, so a later load-more
        // cannot send the same words again.
        val requestWords = getRequestWords()
        addTo(
                ioToMain(
                        JxwApiRepository.getInstance().getWordDetails(
                                WordsDetailRequest(
                                        System.currentTimeMillis().toString() ,
                                        System.currentTimeMillis().toString(),
                                        requestWords.joinToString()
                                )
                        )
                ).subscribe(
                        {
                            loadingDialog?.dismiss()
                            mAdapter.addData(it)
                            // A batch under 20 means the list ran out. For example, 45 words give
                            // batches of 20, 20 and 5, and the third batch ends load-more.
                            if (requestWords.size < 20) {
                                mAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreModule.loadMoreComplete()
                            }
                        },
                        {
                            loadingDialog?.dismiss()
                            // The failed batch goes back in front, so a retry asks for it again.
                            mWordsList.addAll(0, requestWords)
                            // A failure on page 1 leaves the page and load-more state alone; only
                            // later pages are marked failed and stepped back.
                            if (mPage > 1) {
                                mPage--
                                mAdapter.loadMoreModule.loadMoreFail()
                            }
                            Blog.e(TAG, "getWordDetail failed ${it.message}")
                        }
                ), mDisposable
        )
    }

    /**
     * 分页加载
     * 每20个调用一次
     */
    private fun getRequestWords(): List<String> {
        // Consumes the batch from this fragment's copy of the argument list. removeAll drops
        // every occurrence, so a duplicate word later in the list is never requested.
        return mWordsList.take(20).also {
            mWordsList.removeAll(it)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_study_detail_words
    }

}
