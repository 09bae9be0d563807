/*
 * Shows a paged list of dictionaries for one study stage and one publisher, and lets the user
 * switch publisher. newInstance puts the stage and publisher list into the arguments.
 * onViewCreated sets up the views and loads page 1 only if parseIntent finds both. Each page comes
 * from the view model and is appended to the adapter; reaching the list's end asks for the next
 * page. Choosing a different publisher in the dialog resets the list and reloads it. Request
 * subscriptions are kept in mDisposable, which a reset clears.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.view.View
import com.valdenix.ai.R
import com.valdenix.ai.activity.WordsListActivity
import com.valdenix.ai.adapter.DictionaryListAdapter
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmFragment
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.isFastClick
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.DictionaryListRequest
import com.valdenix.ai.vo.PublisherItemData
import kotlinx.android.synthetic.main.fragment_select_dictionary.*
import java.io.Serializable

class SelectDictionaryFragment : BaseMvvmFragment<SelectDictionaryFragmentViewModel>(),
    View.OnClickListener, SelectedPublishResultListener {

    override fun getLayout(): Int = R.layout.fragment_select_dictionary

    private lateinit var mStage: String

    private lateinit var mPublishList: List<PublisherItemData>

    private lateinit var mSelectedPublish: PublisherItemData

    private var mPage: Int = 1
    private val mDataSource = mutableListOf<DictionaryData>()
    /**
     * Built lazily on first use in initView, because it needs mStage and mPublishList, which
     * parseIntent sets; touching it before a successful parseIntent throws.
     */
    private val mAdapter by lazy {
        DictionaryListAdapter(
            mStage,
            mDataSource,
            mPublishList
        ).apply {
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.isAutoLoadMore = true
            loadMoreModule.setOnLoadMoreListener {
                // The page number is raised before the request, so requestData asks for the next
                // page; its error branch lowers it again.
                mPage++
                requestData()
            }
        }.apply {
            setOnItemClickListener { _, _, position ->

                if (position > mDataSource.lastIndex) {
                    return@setOnItemClickListener
                }
                WordsListActivity.start(
                    requireActivity(),
                    mStage,
                    mDataSource[position]
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (parseIntent()) {
            initView()
            initData()
        }
    }

    private fun parseIntent(): Boolean {
        val argStage = arguments?.getString(ARG_DICTIONARY_STAGE)
        val argPublishList = arguments?.getSerializable(ARG_DICTIONARY_PUBLISH_LIST) as? List<PublisherItemData>
        return if (!argStage.isNullOrEmpty() && argPublishList != null) {
            mStage = argStage
            mPublishList = argPublishList
            // The first publisher is the default unless the stage check below finds another.
            mSelectedPublish = argPublishList[0]
            // For these stages the "其他" publisher is preselected when present
            if (mStage == "大学" || mStage == "考研" || mStage == "留学") {
                // map is used only to loop; if several entries are named "其他", the last one wins.
                mPublishList.map {
                    if (it.publisherName == "其他") {
                        mSelectedPublish = it
                    }
                }
            }
            true
        } else {
            Blog.e(TAG, "parseIntent failed argStage=$argStage argPublishList=$argPublishList")
            false
        }
    }

    private fun initView() {

        tv_stage.text = "%s教程书".format(mStage)
        // With "其他" selected the selector is hidden, so the publisher dialog cannot be opened from
        // this screen.
        if (mSelectedPublish.publisherName == "其他") {
            tv_select_publish.visibility = View.GONE
        } else {
            tv_select_publish.text = mSelectedPublish.publisherName
        }

        rl_dictionary.adapter = mAdapter

        tv_select_publish.setOnClickListener(this)
    }


    private fun initData() {
        requestData(true)
    }

    /**
     * Pages hold 10 rows. A page with fewer than 10 rows ends loading, e.g. page 3 returning 4
     * rows calls loadMoreEnd. A full page lets the next load-more run.
     */
    private fun requestData(isNewPublish: Boolean = false) {
        // A publisher change, or a view made again, restarts from page 1 with an empty list and
        // drops a request still on its way, so old rows are not mixed in.
        if (isNewPublish) {
            mPage = 1
            mDataSource.clear()
            mAdapter.setList(mDataSource)
            mDisposable.clear()
        }
        mViewModel.getDictionaryList(
            DictionaryListRequest(
                System.currentTimeMillis().toString(), System.currentTimeMillis().toString(),
                mStage, mSelectedPublish.id.toString(), mPage.toString(), "10"
            )
        ).ioToMain()
            .subscribe(
                {
                    mAdapter.addData(it.list)
                    if (it.list.size < 10) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                },
                {
                    // A failed later page rolls mPage back so a retry asks for the same page
                    // again. A failed first page keeps mPage at 1 and leaves the list empty.
                    if (mPage > 1) {
                        mPage--
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            )
            .addTo(mDisposable)
    }


    override fun onClick(v: View) {
        if (v.isFastClick()) {
            return
        }
        when (v.id) {
            R.id.tv_select_publish -> {

                // The dialog gets the current selection and the full list; the choice comes back
                // through selectedResult.
                DictionaryVersionListDialogFragment.newInstance(mSelectedPublish, mPublishList).apply {
                    setSelectedResultListener(this@SelectDictionaryFragment)
                }
                    .show(requireActivity().supportFragmentManager, "DictionaryVersionListDialogFragment")
            }
        }
    }

    override fun selectedResult(result: PublisherItemData) {
        // Picking the publisher already shown does nothing, so no reload is made.
        if (result.id != mSelectedPublish.id) {
            mSelectedPublish = result
            tv_select_publish.text = result.publisherName
            requestData(true)
        }
    }

    companion object {

        private const val TAG = "SelectDictionaryFragment"
        private const val ARG_DICTIONARY_STAGE = "arg_dictionary_stage"
        private const val ARG_DICTIONARY_PUBLISH_LIST = "arg_dictionary_publish_list"

        @JvmStatic
        fun newInstance(stage: String, publishList: List<PublisherItemData>) = SelectDictionaryFragment().apply {
            arguments = Bundle().apply {
                // The cast throws if the given List implementation is not Serializable.
                putSerializable(ARG_DICTIONARY_PUBLISH_LIST, publishList as Serializable)
                putString(ARG_DICTIONARY_STAGE, stage)
            }
        }
    }
}
