/*
 * Shows a paged list of recommended books in a RecyclerView and opens the words list screen for a
 * tapped book. Each page of 20 comes from the view model and is appended to the adapter. mPage is
 * shared between the load-more listener, which increments it before a request, and the error
 * callback, which rolls it back after a failed later page. Each subscription is added to
 * mDisposable.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valdenix.ai.R
import com.valdenix.ai.activity.GtWordsListActivity
import com.valdenix.ai.adapter.GtDictionaryAdapter
import com.valdenix.ai.common.Constant
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.mvvm.BaseMvvmFragment
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.vo.BookRecommendResponse
import com.valdenix.ai.vo.DictionaryData

class GtDictionaryListFragment : BaseMvvmFragment<GtDictionaryListViewModel>() {

    /**
     * Page number of the request in flight or last done, starting at 1.
     */
    private var mPage = 1
    /**
     * Passed to the adapter and read by the item click handler by position.
     */
    private var mDataSource = arrayListOf<BookRecommendResponse>()
    private val mAdapter: GtDictionaryAdapter by lazy {
        GtDictionaryAdapter(mDataSource).apply {
            this.loadMoreModule.isEnableLoadMore = true
            this.loadMoreModule.isAutoLoadMore = true
            // Auto load-more fires this listener; the page is advanced first, so the request reads
            // the new page number.
            this.loadMoreModule.setOnLoadMoreListener {
                mPage++
                requestGtDictionaryData()
            }
            setOnItemClickListener { _, _, position ->
                val dictionaryData = DictionaryData()
                val itemData = mDataSource[position]

                dictionaryData.apply {
                    bookId = itemData.bookId
                    showName = itemData.showName
                    wordCount = itemData.wordCount
                    gradeName = itemData.gradeName
                    // stage takes gradeName too, and that value is what the start call passes as
                    // the stage argument.
                    stage = itemData.gradeName
                    bookCoverGtUrl = itemData.imageUrl
                    publishName = getString(R.string.gt_recommend)
                    bookType = Constant.DictionaryType.GT_RECOMMEND.type
                }

                GtWordsListActivity.start(
                    requireActivity(),
                    dictionaryData.stage,
                    dictionaryData
                )
            }
        }
    }

    companion object {
        private const val TAG = "RecommendDictionaryFrag"

        fun newInstance(): GtDictionaryListFragment = GtDictionaryListFragment()
    }

    override fun getLayout(): Int = R.layout.fragment_gt_dictionary

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_gt_dictionary).adapter = mAdapter
        requestGtDictionaryData()
    }

    private fun requestGtDictionaryData() {
        val disposable = mViewModel.getGtDictionaryList(mPage).subscribe(
            {
                mAdapter.addData(it)

                // The empty view is only set when the first page comes back empty; an empty later
                // page leaves the items already shown.
                if (mPage == 1 && it.isEmpty()) {
                    setEmptyView()
                }

                // 20 is the page size the view model asks for, so a shorter page means no more
                // data. For example, 13 items ends paging, while 20 allows another load.
                if (it.size < 20) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            },
            {
                if (mPage == 1) setEmptyView()

                // Undoes the load-more increment so the retry asks for the same page: if page 3
                // fails, mPage returns to 2 and the next load-more asks for 3 again.
                if (mPage > 1) {
                    mPage--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
                Blog.e(TAG, "requestGtDictionaryData failed ${it.message}")
            }
        )

        disposable addTo mDisposable
    }

    private fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.rl_empty_view_layout)
    }

}
