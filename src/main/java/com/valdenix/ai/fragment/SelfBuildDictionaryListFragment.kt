/*
 * Lists self-built dictionaries page by page and opens the word list of a tapped entry. The
 * adapter is created lazily over mDataSource. Both the first load in initView and each load-more
 * go through getSelfBuildData, which appends a page from the view model and sets the load-more
 * state. mPage is advanced before a load-more request and stepped back if that request fails. A
 * RefreshSelfBuildDictionaryListEvent resets the list to page 1 and reloads it, and the EventBus
 * registration lasts as long as the view.
 */
package com.valdenix.ai.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valdenix.ai.R
import com.valdenix.ai.activity.SelfBuildWordsListActivity
import com.valdenix.ai.adapter.SelfBuildDictionaryListAdapter
import com.valdenix.ai.common.Constant
import com.valdenix.ai.common.RefreshSelfBuildDictionaryListEvent
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.mvvm.BaseMvvmFragment
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.SelfBuildDictionaryData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelfBuildDictionaryListFragment :
    BaseMvvmFragment<SelfBuildDictionaryListViewModel>() {
    companion object {
        private const val TAG = "SelfBuildDictionaryListFragment"

        fun newInstance(): SelfBuildDictionaryListFragment {
            return SelfBuildDictionaryListFragment()
        }
    }

    private var mPage = 1
    /**
     * Rows gathered across all loaded pages. The position in an item click indexes straight into
     * this list.
     */
    private val mDataSource = mutableListOf<SelfBuildDictionaryData>()
    private val mAdapter: SelfBuildDictionaryListAdapter by lazy {
        SelfBuildDictionaryListAdapter(mDataSource).apply {
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.isAutoLoadMore = true
            // Scrolling near the end advances mPage before the fetch. A failed fetch steps it
            // back.
            loadMoreModule.setOnLoadMoreListener {
                mPage++
                getSelfBuildData()
            }
            setOnItemClickListener { _, _, position ->
                val bean = mDataSource[position]
                // Maps the row to a DictionaryData for the words list. The stage falls back to a
                // fixed label when gradeName is empty, and the publisher name comes from the
                // self-build string resource.
                val dictionaryData = DictionaryData().apply {
                    bookId = bean.bookId
                    showName = bean.showName
                    wordCount = bean.wordCount
                    gradeName = bean.gradeName
                    stage = bean.gradeName.ifEmpty {
                        "高中"
                    }
                    bookCoverGtUrl = bean.imageUrl
                    publishName = getString(R.string.self_build_dictionary)
                    bookType = Constant.DictionaryType.SELF_BUILD.type
                }
                SelfBuildWordsListActivity.start(
                    requireActivity(),
                    dictionaryData.stage,
                    dictionaryData
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This pairs with unregister in onDestroyView and lets refresh events reach this fragment.
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_gt_dictionary).adapter = mAdapter

        val addDictionaryButton: ImageView = requireView().findViewById(R.id.bt_add_dictionary)
        addDictionaryButton.setOnFastClickListener {
            val dialogFragment = EditDictionaryNameDialogFragment.newInstance("SelfBuildDictionaryListFragment")
            // The dialog is shown on the activity's fragment manager, so it belongs to the
            // activity rather than to this fragment.
            dialogFragment.show(
                requireActivity().supportFragmentManager,
                "EditDictionaryNameDialogFragment"
            )
        }
        // A view made again starts from page 1, as the rows of the old view are still held.
        mPage = 1
        mDataSource.clear()
        getSelfBuildData()
    }

    private fun getSelfBuildData() {
        // Every call appends to the adapter, so anyone starting over must reset mPage and
        // mDataSource first. The subscription is added to mDisposable.
        mViewModel.getSelfBuildData(mPage).subscribe(
            { data ->
                mAdapter.addData(data)

                // An empty first page shows the empty layout. An empty later page only ends
                // loading.
                if (mPage == 1 && data.isEmpty()) {
                    setEmptyView()
                }

                // 20 is the page size the view model requests. A page of 15 rows means there is no
                // more data and calls loadMoreEnd, while a full page of 20 allows another
                // load-more.
                if (data.size < 20) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            }, { error ->
                if (mPage == 1) {
                    // A failed first page shows the empty layout instead of a load-more failure.
                    setEmptyView()
                }
                // A failed load-more undoes the page increment, so a retry asks for the same page.
                // For example, if page 3 fails, mPage returns to 2 and the next load-more requests
                // page 3 again.
                if (mPage > 1) {
                    mPage--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
                Blog.e(TAG, "getSelfBuildData failed ${error.message}")
            }).addTo(mDisposable)
    }

    private fun setEmptyView() {
        mAdapter.setEmptyView(R.layout.rl_self_build_empty_view_layout)
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread. Because it touches the
     * adapter, the event has to be posted from the main thread.
     */
    @Subscribe
    fun onRefreshSelfBuildDictionaryList(event: RefreshSelfBuildDictionaryListEvent) {
        // mDataSource is the adapter's backing list, so clearing it drops the old items before
        // page 1 is appended again; the adapter is told at once.
        mPage = 1
        mDataSource.clear()
        mAdapter.notifyDataSetChanged()
        getSelfBuildData()
    }

    /**
     * Layout for this fragment. It must contain the rv_gt_dictionary and bt_add_dictionary ids
     * that initView looks up.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_self_build_dictionary_layout
    }
}
