/*
 * Shows the words of one user-built word book passed in through the start intent. It loads the
 * book's word list first, then fetches word details in batches through the adapter's load-more
 * hook. A manage mode turns item taps into selection toggles. Each selection is recorded both on
 * the loaded item's flag and in the view model's map keyed by word. Header buttons store the book
 * id in ImportWordsManager before opening an import screen, and deletions post EventBus events
 * while a refresh event reloads this screen. Intent parsing must succeed before any view setup,
 * because the adapter and header read mStage and mDictionaryData.
 */
package com.valdenix.ai.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdenix.ai.R
import com.valdenix.ai.adapter.WordsListAdapter
import com.valdenix.ai.analytics.AnalyticsManager
import com.valdenix.ai.common.RefreshSelfBuildDictionaryListEvent
import com.valdenix.ai.common.RefreshSelfBuildWordsListEvent
import com.valdenix.ai.common.SetPlanSuccessEvent
import com.valdenix.ai.fragment.EditDictionaryNameDialogFragment
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.repo.ImportWordsManager
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.WordDetailData
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_self_build_words_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelfBuildWordsListActivity : BaseMvvmActivity<SelfBuildWordsListViewModel>() {

    companion object {

        private const val TAG = "SelfBuildWordsListActivity"
        private const val EXTRA_STAGE = "extra_stage"
        private const val EXTRA_DICTIONARY_DATA = "extra_dictionary_data"

        /**
         * Puts the stage and the serializable book data into the intent, starts the screen from
         * the caller's activity, then sends an analytics details event for that book.
         */
        fun start(activity: Activity, mStage: String, dictionaryData: DictionaryData) {
            val intent = Intent(activity, SelfBuildWordsListActivity::class.java)
            intent.putExtra(EXTRA_STAGE, mStage)
            intent.putExtra(EXTRA_DICTIONARY_DATA, dictionaryData)
            activity.startActivity(intent)
            AnalyticsManager.sendDetailsEvent(dictionaryData)
        }
    }

    /**
     * Stage string taken from the intent, or empty when the extra is absent; it is handed to the
     * adapter and to WordDetailActivity.
     */
    private lateinit var mStage: String

    /**
     * Set only in parseIntent and read everywhere after it succeeds; showName changes on rename
     * and wordCount is set when the word list loads.
     */
    lateinit var mDictionaryData: DictionaryData

    /**
     * Backing list shared with the adapter: addData appends to it, clearDataAndRequestData empties
     * it, and the selection flags live on its items.
     */
    private val mDataSource = mutableListOf<WordDetailData>()
    /**
     * Built lazily on first access in initView, so mStage must already be set. Auto load-more
     * fires near the list end and requests the next detail batch.
     */
    private val mAdapter: WordsListAdapter by lazy {
        WordsListAdapter(mStage, mDataSource).apply {
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.isAutoLoadMore = true
            loadMoreModule.setOnLoadMoreListener {
                requestWordDetailsData()
            }
            setOnItemClickListener { _, view, position ->
                if (isSelectState) {
                    val isSelected = !mDataSource[position].selected
                    mDataSource[position].selected = isSelected
                    mViewModel.mAllWordsSelectedMap[mDataSource[position].word] = isSelected

                    notifyItemChanged(position + headerLayoutCount)
                    refreshDeleteState()
                    refreshTitle()
                    checkAllDelete()
                    if (!isSelected) {
                        setDeleteAllState(false)
                    }
                } else {
                    // Outside select state, opens word detail with the paraphrase text read
                    // straight from the tapped row's view.
                    WordDetailActivity.start(
                        this@SelfBuildWordsListActivity, mStage,
                        mDataSource[position].word,
                        view.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_paraphrase).text.toString()
                    )
                }
            }
        }
    }

    private lateinit var mHeaderView: View

    override fun getLayout(): Int {
        return R.layout.activity_self_build_words_list
    }

    /**
     * 是否 全选
     */
    private var mIsSelectedAll = false

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the book data is missing the screen closes without building any views or requesting
        // data.
        if (parseIntent()) {
            initView()
            initListener()
            requestWordsData()
        } else {
            finish()
        }
    }

    private fun parseIntent(): Boolean {
        // A missing stage becomes an empty string; missing or wrongly typed book data makes this
        // return false.
        mStage = intent.getStringExtra(EXTRA_STAGE) ?: ""
        mDictionaryData = (intent.getSerializableExtra(EXTRA_DICTIONARY_DATA) as? DictionaryData)
            ?: return false

        return true
    }

    private fun initView() {
        tv_title.text = mDictionaryData.showName
        rl_words_list.adapter = mAdapter
        // Inflated without a parent and kept in a field because manage mode removes and re-adds
        // it; it also holds the empty-state view that requestWordsData toggles.
        mHeaderView = layoutInflater.inflate(R.layout.self_build_words_header_layout, null)
        val iv_take_photo: ImageView = mHeaderView.findViewById(R.id.iv_take_photo)
        iv_take_photo.setOnFastClickListener {
            // Camera permission is requested on each tap. On grant, the book id is stored in
            // ImportWordsManager before the OCR camera opens, so the import targets this book. The
            // subscription is tied to mDisposable.
            RxPermissions(this).request(Manifest.permission.CAMERA)
                .subscribe { has ->
                    if (has) {
                        ImportWordsManager.bookId = mDictionaryData.bookId
                        startActivity(Intent(this, OcrCameraActivity::class.java))
                    } else {
                        ToastUtil.show(getString(R.string.permission_request_failed))
                    }
                }.addTo(mDisposable)
        }
        val iv_manual: ImageView = mHeaderView.findViewById(R.id.iv_manual)

        iv_manual.setOnFastClickListener {
            ImportWordsManager.bookId = mDictionaryData.bookId
            // Manual entry also stores the book id first and passes an empty string to the edit
            // screen.
            ImportWordsEditActivity.start(this, "")
        }

        mAdapter.setHeaderView(mHeaderView)

        rl_words_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only checked when the scroll state changes: the scroll-to-top button hides while
                // adapter position 0 (the header, when present) is the first visible item.
                if ((rl_words_list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                    cd_scroll_top.visibility = View.GONE
                } else {
                    cd_scroll_top.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun initListener() {
        iv_back.setOnClickListener { finish() }
        tv_set_plan.setOnFastClickListener {
            SetPlanActivity.startActivity(this, mDictionaryData, null, 0)
        }
        // The current button text decides the direction. Selection is cleared on the loaded items
        // and in the view model, and select-all is reset before the list redraws.
        tv_manage.setOnClickListener {
            //清除之前选择
            for (data in mDataSource) {
                data.selected = false
            }
            mViewModel.setAllWordSelected(false)
            setManageState(tv_manage.text == getString(R.string.manage))
            setDeleteAllState(false)
            mAdapter.notifyDataSetChanged()
        }

        // Flips every loaded item and the view model together. setDeleteAllState gets the negation
        // of the old flag, so a false flag becomes true after selecting everything.
        view_click_select_all.setOnClickListener {
            if (mIsSelectedAll) {
                for (data in mDataSource) {
                    data.selected = false
                }
                mViewModel.setAllWordSelected(false)
            } else {
                for (data in mDataSource) {
                    data.selected = true
                }
                mViewModel.setAllWordSelected(true)
            }

            refreshDeleteState()
            setDeleteAllState(!mIsSelectedAll)
            refreshTitle()
            mAdapter.notifyDataSetChanged()

        }

        // Only the confirm callback deletes; cancel does nothing.
        tv_delete.setOnClickListener {
            DialogUtil.createSubmitDialog(
                this, "", "是否删除选中单词？", getString(R.string.sure), getString(R.string.cancel),
                {
                    deleteWords()
                },
                {
                })?.show()
        }

        iv_more.setOnFastClickListener {
            // LinkedHashMap keeps insertion order, so the delete entry is listed before the rename
            // entry in the bottom dialog.
            val showListMap = LinkedHashMap<String, View.OnClickListener>()

            showListMap.put(getString(R.string.delete_dictionary)) {
                DialogUtil.createSubmitDialog(
                    this,
                    "删除词书",
                    "删除词书会清空所有单词，确定要删除该词书吗？",
                    getString(R.string.sure),
                    getString(R.string.cancel),
                    {
                        deleteBook()
                    },
                    {
                    })?.show()
            }

            showListMap.put(getString(R.string.change_dictionary)) {
                EditDictionaryNameDialogFragment
                    .newInstance(mDictionaryData.showName, mDictionaryData.bookId)
                    .apply {
                        updateCallBack = object : EditDictionaryNameDialogFragment.UpdateCallBack {
                            override fun success(bookName: String) {
                                // A successful rename updates the in-memory book data and the
                                // title directly.
                                mDictionaryData.showName = bookName
                                this@SelfBuildWordsListActivity.tv_title.text = bookName
                            }
                        }
                    }.show(supportFragmentManager, "EditDictionaryNameDialogFragment")

            }

            DialogUtil.showCommonBottomDialog(this, showListMap)
        }
        cd_scroll_top.setOnClickListener {
            rl_words_list.scrollToPosition(0)
            cd_scroll_top.visibility = View.GONE
        }
    }

    /**
     * On success, posts a refresh event for the book list and closes. On failure it shows a toast
     * and logs, and the screen stays open.
     */
    private fun deleteBook() {
        mViewModel.deleteBook(mDictionaryData.bookId)
            .subscribe({
                ToastUtil.show("删除成功")
                EventBus.getDefault().post(RefreshSelfBuildDictionaryListEvent())
                finish()
            }, {
                ToastUtil.show("删除失败")
                Blog.e(TAG, "deleteBook failed $it")
            }).addTo(mDisposable)
    }

    /**
     * Empties the loaded items before reloading, so the list restarts from the first detail batch;
     * used after deletions and on the refresh event.
     */
    private fun clearDataAndRequestData() {
        mDataSource.clear()
        mAdapter.notifyDataSetChanged()
        requestWordsData()
    }

    @SuppressLint("CheckResult")
    private fun requestWordDetailsData() {
        // Takes the next batch of words from the view model. An empty batch means nothing is left,
        // so load-more is marked as ended.
        val requestWords = mViewModel.getRequestWords()
        if (requestWords.isEmpty()) {
            mAdapter.loadMoreModule.loadMoreEnd()
            return
        }
        mViewModel.getWordDetails(requestWords)
            .doOnNext { wordDetails ->
                if (mIsSelectedAll) {
                    for (wordDetail in wordDetails) {
                        wordDetail.selected = true
                    }
                }
            }
            .subscribe({ wordDetails ->
                mAdapter.addData(wordDetails)
                mAdapter.loadMoreModule.loadMoreComplete()
            }, {
                // The failed batch goes back in front, so the retry asks for it again.
                mViewModel.mWordsList.addAll(0, requestWords)
                mAdapter.loadMoreModule.loadMoreFail()
                Blog.e(TAG, "getWordDetail failed ${it.message}")
            }).addTo(mDisposable)
    }

    /**
     * 请求 自建词书中 单词 列表
     */
    @SuppressLint("CheckResult")
    private fun requestWordsData() {
        // For a non-empty list: records its size as wordCount, starts the first detail batch,
        // keeps an 87dp bottom margin for the set-plan bar and shows manage. For an empty list:
        // uses 16dp, hides both bars and shows the header's empty view. Errors are only logged.
        mViewModel.getRecommendWordList(mDictionaryData.bookId).subscribe({
            if (it.isNotEmpty()) {
                mDictionaryData.wordCount = it.size
                requestWordDetailsData()
                rl_words_list.layoutParams.apply {
                    this as ConstraintLayout.LayoutParams
                    this.setMargins(0, 0, 0, dp2px(87f))
                }
                self_build_words_set_plan.visibility = View.VISIBLE
                mHeaderView.findViewById<ConstraintLayout>(R.id.cl_empty_view).visibility = View.GONE
                tv_manage.visibility = View.VISIBLE
            } else {
                rl_words_list.layoutParams.apply {
                    this as ConstraintLayout.LayoutParams
                    this.setMargins(0, 0, 0, dp2px(16f))
                }
                self_build_words_set_plan.visibility = View.GONE
                self_build_words_select.visibility = View.GONE
                mHeaderView.findViewById<ConstraintLayout>(R.id.cl_empty_view).visibility = View.VISIBLE
                tv_manage.visibility = View.GONE
            }
        }, {
            Blog.e(TAG, "getWordDetail failed ${it.message}")
        }).addTo(mDisposable)
    }

    private fun refreshTitle() {
        if (mAdapter.isSelectState) {
            // The count comes from the view model rather than from the loaded items.
            tv_title.text = String.format("已选择%s项", mViewModel.getSelectedWordCount())
        } else {
            tv_title.text = mDictionaryData.showName
        }
    }

    private fun refreshDeleteState() {
        // Delete is enabled if at least one loaded item is selected; an empty list leaves it
        // disabled.
        var hasSelected = false
        for (data in mDataSource) {
            if (data.selected) {
                hasSelected = true
            }
        }
        tv_delete.isEnabled = hasSelected
        if (hasSelected) {
            tv_delete.background =
                ContextCompat.getDrawable(this, R.drawable.library_submit_can_click_gradient_bg)
        } else {
            tv_delete.background =
                ContextCompat.getDrawable(this, R.drawable.library_submit_default_gradient_bg)
        }
    }

    private fun checkAllDelete() {
        // An empty list counts as all selected. This only ever turns select-all on; callers turn
        // it off themselves.
        var hasAllSelected = true
        for (data in mDataSource) {
            if (!data.selected) {
                hasAllSelected = false
            }
        }
        if (hasAllSelected) {
            setDeleteAllState(true)
        }
    }

    /**
     * Besides swapping the icon, this flag marks new batches as selected and is passed to
     * deleteBookWords.
     */
    private fun setDeleteAllState(isSelectedAll: Boolean) {
        this.mIsSelectedAll = isSelectedAll
        if (isSelectedAll) {
            iv_select_all.setImageResource(R.mipmap.icon_word_select_checked)
        } else {
            iv_select_all.setImageResource(R.mipmap.icon_word_select_uncheck)
        }
    }

    @SuppressLint("CheckResult")
    private fun deleteWords() {
        // Only loaded, selected items are collected; mIsSelectedAll is passed too. On success it
        // leaves manage mode, reloads from scratch and tells the book list to refresh.
        val deleteList = mutableListOf<WordDetailData>()
        for (data in mDataSource) {
            if (data.selected) {
                deleteList.add(data)
            }
        }
        mViewModel.deleteBookWords(mDictionaryData.bookId, deleteList, mIsSelectedAll)
            .ioToMain()
            .subscribe({
                setManageState(false)
                clearDataAndRequestData()
                EventBus.getDefault().post(RefreshSelfBuildDictionaryListEvent())
            }, {
                Blog.e(TAG, "deleteBookWords failed $it")
            }).addTo(mDisposable)
    }

    /**
     * Entering manage mode removes the header so adapter positions match data positions, shows the
     * select bar and hides set-plan; leaving restores all of it. The title is refreshed last
     * because it reads isSelectState.
     */
    private fun setManageState(isManageState: Boolean) {
        if (isManageState) {
            tv_manage.text = getString(R.string.complete)
            mAdapter.isSelectState = true
            mAdapter.removeHeaderView(mHeaderView)
            self_build_words_select.visibility = View.VISIBLE
            self_build_words_set_plan.visibility = View.GONE
        } else {
            tv_manage.text = getString(R.string.manage)
            mAdapter.isSelectState = false
            mAdapter.setHeaderView(mHeaderView)
            self_build_words_select.visibility = View.GONE
            self_build_words_set_plan.visibility = View.VISIBLE
        }
        refreshTitle()
    }


    /**
     * Closes once a plan is set. With the default thread mode, this runs on the posting thread.
     */
    @Subscribe
    fun onSetPlanSuccess(event: SetPlanSuccessEvent) {
        finish()
    }

    /**
     * Delivered on the main thread because it clears and redraws the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSelfBuildWordsListEvent(event: RefreshSelfBuildWordsListEvent) {
        clearDataAndRequestData()
    }
}
