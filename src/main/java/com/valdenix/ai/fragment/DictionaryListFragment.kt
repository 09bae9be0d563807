/*
 * Shows one stage's dictionary books page by page for a selected publisher, and lets the user
 * switch publisher through a dialog. The stage and the publisher list arrive as fragment
 * arguments. onViewCreated parses them, builds the view, then asks the view model for page 1. The
 * load-more callback, the error handler and the publisher callback all share mPage, mDataSource
 * and mRequest.
 */
package com.valdenix.ai.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valdenix.ai.R
import com.valdenix.ai.activity.WordsListActivity
import com.valdenix.ai.adapter.DictionaryListAdapter
import com.valdenix.ai.common.Constant
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmFragment
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.isFastClick
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.DictionaryListRequest
import com.valdenix.ai.vo.PublisherItemData
import io.reactivex.disposables.Disposable
import java.io.Serializable

/**
 *  字典列表
 */
class DictionaryListFragment : BaseMvvmFragment<DictionaryListFragmentViewModel>(),
    View.OnClickListener, SelectedPublishResultListener {

    /**
     * Set only by parseIntent, which must run before mAdapter is first read, or the lateinit
     * access throws.
     */
    private lateinit var mStage: String // (传参进来才有效)教程书类型
    private lateinit var mPublishList: List<PublisherItemData> // (传参进来才有效)出版社列表
    /**
     * Filled only when null, so a view rebuilt on the same fragment instance keeps the publisher
     * chosen earlier.
     */
    private var mSelectedPublish: PublisherItemData? = null // 当前选中的出版社
    private var mPage = 1 // 当前获取的页数
    /**
     * The adapter holds this same list, so clearing it here empties what is shown.
     */
    private val mDataSource: MutableList<DictionaryData> = mutableListOf() // 数据源
    /**
     * Kept so that switching publisher can dispose of a page request that is still in flight.
     */
    private var mRequest: Disposable? = null // 进行中的请求

    /**
     * Built lazily on first use in initView, after parseIntent has set mStage and mPublishList.
     */
    private val mAdapter: DictionaryListAdapter by lazy {
        DictionaryListAdapter(mStage, mDataSource, mPublishList).apply {
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.isAutoLoadMore = true
            loadMoreModule.setOnLoadMoreListener {
                // The page number is raised before requesting; the error handler lowers it again
                // if the request fails.
                mPage++
                requestData()
            }
            setOnItemClickListener { _, _, position ->
                if (position > mDataSource.lastIndex) return@setOnItemClickListener
                // The clicked item's bookType is changed in place before it is passed on.
                WordsListActivity.start(requireActivity(), this.mStage,
                    mDataSource[position].apply { bookType = Constant.DictionaryType.JXW.type })
            }
        }
    }

    companion object {

        private const val TAG = "DictionaryListFragment"

        private const val ARG_DICTIONARY_PUBLISH_LIST = "arg_dictionary_publish_list"
        private const val ARG_DICTIONARY_STAGE = "arg_dictionary_stage"

        @JvmStatic
        fun newInstance(stage: String, publishList: List<PublisherItemData>): DictionaryListFragment {
            val fragment = DictionaryListFragment()
            val args = Bundle()
            // The cast fails with ClassCastException at runtime if the given list does not
            // implement Serializable.
            args.putSerializable(ARG_DICTIONARY_PUBLISH_LIST, publishList as Serializable)
            args.putString(ARG_DICTIONARY_STAGE, stage)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_select_dictionary
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments stop setup here, so the view gets no adapter and no request is made.
        if (!parseIntent()) return
        initView()
        initData()
    }

    private fun parseIntent(): Boolean {
        val stage = arguments?.getString(ARG_DICTIONARY_STAGE) // 构造的时候必传
        val publishList = arguments?.getSerializable(ARG_DICTIONARY_PUBLISH_LIST) as? List<PublisherItemData> // 构造的时候必传
        return if (stage.isNullOrEmpty() || publishList == null) {
            Blog.e(TAG, "parseIntent failed argStage=$stage argPublishList=$publishList")
            false
        } else {
            mStage = stage
            mPublishList = publishList
            // Reads index 0, so the publisher list must not be empty.
            if (mSelectedPublish == null) mSelectedPublish = mPublishList[0]
            true
        }
    }

    private fun initView() {
        with(requireView()) {
            // 左上角的标题
            findViewById<TextView>(R.id.tv_stage).text = "${mStage}教程书"
            // 更换出版社的按钮
            if (mSelectedPublish!!.publisherName == "其他") {
                findViewById<TextView>(R.id.tv_select_publish).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_select_publish).text = mSelectedPublish!!.publisherName
            }
            // RecyclerView
            findViewById<RecyclerView>(R.id.rl_dictionary).adapter = mAdapter
            // 选择出版社
            findViewById<TextView>(R.id.tv_select_publish).setOnClickListener(this@DictionaryListFragment)
        }
    }

    @SuppressLint("CheckResult")
    private fun initData() {
        // 第一次请求 (a view made again also starts from page 1)
        requestData(true)
    }

    @SuppressLint("CheckResult")
    private fun requestData(changePublish: Boolean = false) {
        // Resetting before the request, and dropping one still on its way, keeps the new
        // publisher's first page from being appended after the old results.
        if (changePublish) {
            mPage = 1
            mDataSource.clear()
            mAdapter.notifyDataSetChanged()
            mRequest?.dispose()
        }
        // Each call asks for page mPage with a page size of "20", using the current publisher's
        // id.
        mRequest = mViewModel.getDictionaryList(DictionaryListRequest(System.currentTimeMillis().toString(), System.currentTimeMillis().toString(),
            mStage, mSelectedPublish!!.id.toString(), mPage.toString(), "20")).ioToMain().subscribe({
            mAdapter.addData(it.list)
            // A short page marks the end, e.g. 13 items on page 3 means there is no page 4; a full
            // page of 20 leaves load-more enabled.
            if (it.list.size < 20) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
            }
        },{
            // A failed page 3 sets mPage back to 2, so the next load-more asks for page 3 again; a
            // failed first page only shows the toast.
            if (mPage > 1)  {
                mPage--
                mAdapter.loadMoreModule.loadMoreFail()
            }
            ToastUtil.show("网络异常")
        })
    }

    override fun onClick(v: View) {
        // Clicks that isFastClick flags as too quick are dropped.
        if (isFastClick(v)) return
        when (v.id) {
            cn.valdenix.zhineng.R.id.tv_select_publish -> { // 弹出出版社选择弹窗
                DictionaryVersionListDialogFragment.newInstance(mSelectedPublish!!, mPublishList).apply {
                    setSelectedResultListener(this@DictionaryListFragment)
                    show(this@DictionaryListFragment.requireActivity().supportFragmentManager, "DictionaryVersionListDialogFragment")
                }
            }
        }
    }

    /**
     * 出版社选择回调
     */
    override fun selectedResult(result: PublisherItemData) {
        // Choosing the publisher that is already selected does nothing; a different one resets to
        // page 1 and reloads.
        if (result.id != mSelectedPublish!!.id) {
            mSelectedPublish = result
            // 更换出版社
            requireView().findViewById<TextView>(R.id.tv_select_publish).text = result.publisherName
            // 更换了新的出版社再重新请求
            requestData(true)
        }
    }
}
