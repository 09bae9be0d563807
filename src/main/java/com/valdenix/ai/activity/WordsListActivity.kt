/*
 * Shows the words of one dictionary as a paged list that loads more as the user scrolls. onCreate
 * reads the stage and DictionaryData from the intent and finishes at once if either is missing.
 * Otherwise it fills the title, attaches the adapter and asks WordsListViewModel for page 1. Each
 * scroll to the end asks for the next page. The set-plan button opens SetPlanActivity, and this
 * screen closes when a SetPlanSuccessEvent arrives.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valdenix.ai.R
import com.valdenix.ai.adapter.WordsListAdapter
import com.valdenix.ai.analytics.AnalyticsManager
import com.valdenix.ai.common.SetPlanSuccessEvent
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.ext.addTo
import com.valdenix.ai.library.ext.ioToMain
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.WordDetailData

import org.greenrobot.eventbus.Subscribe

/**
 * 单词列表
 */
class WordsListActivity : BaseMvvmActivity<WordsListViewModel>() {
    /**
     * Lazy, and it reads mStage when it is built, so nothing may touch mAdapter before parseIntent
     * has set mStage; initView is the first place that touches it.
     */
    private val mAdapter by lazy {
        val adapter = WordsListAdapter(mStage, mDataSource)
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener {
            // The page is advanced before the request; the error branch in requestData steps it
            // back, so a retry asks for the same page again.
            mPage++
            requestData()
        }
        // The word comes from mDataSource at the clicked position, while the meaning comes from
        // the text already shown in the row.
        adapter.setOnItemClickListener { _, view, position ->
            WordDetailActivity.start(
                this,
                adapter.mStage,
                mDataSource[position].word,
                view.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_paraphrase).text.toString()
            )
        }
        adapter
    }

    /**
     * The server pages are 1-based: the first request in onCreate uses page 1.
     */
    private var mPage = 1
    /**
     * Handed to the adapter and indexed by click position, so it must line up with the rows the
     * adapter shows.
     */
    private val mDataSource = mutableListOf<WordDetailData>()

    lateinit var mDictionaryData: DictionaryData
    lateinit var mStage: String
    lateinit var mTitleView: TextView

    companion object {
        private const val TAG = "WordsListActivity"
        private const val EXTRA_STAGE = "extra_stage"
        private const val EXTRA_DICTIONARY_DATA = "extra_dictionary_data"

        fun start(activity: Activity, stage: String, dictionaryData: DictionaryData) {
            val intent = Intent(activity, WordsListActivity::class.java)
            intent.putExtra(EXTRA_STAGE, stage)
            intent.putExtra(EXTRA_DICTIONARY_DATA, dictionaryData)
            activity.startActivity(intent)
            // The analytics event is sent for every call to start, after the launch has been
            // requested.
            AnalyticsManager.sendDetailsEvent(dictionaryData)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_words_list
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        mTitleView = TitleBarHelper.createMiddleView("", context)
        return mTitleView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (parseIntent()) {
            initView()
            requestData()
        } else {
            finish()
        }
    }

    private fun initView() {
        // Relies on getMiddleView having already assigned mTitleView.
        mTitleView.text = mDictionaryData.showName
        val rlList = findViewById<RecyclerView>(R.id.rl_words_list)
        rlList.adapter = mAdapter
        val tvSetPlan = findViewById<Button>(R.id.tv_set_plan)
        tvSetPlan.setOnFastClickListener {
            SetPlanActivity.startActivity(this, mDictionaryData, null, 0)
        }
    }

    private fun parseIntent(): Boolean {
        // A missing stage becomes "", so the check below treats a null and an empty stage the same
        // way.
        val stage = intent.getStringExtra(EXTRA_STAGE) ?: ""
        // The safe cast yields null when the extra is absent or is not a DictionaryData, which
        // also fails the check.
        val dictionaryData = intent.getSerializableExtra(EXTRA_DICTIONARY_DATA) as? DictionaryData
        if (stage.isNotEmpty() && dictionaryData != null) {
            mStage = stage
            mDictionaryData = dictionaryData
            return true
        }
        Blog.e(TAG, "parseIntent failed $stage $dictionaryData")
        return false
    }

    private fun requestData() {
        mViewModel.getWordsList(mPage, mDictionaryData.bookId.toString()).ioToMain()
            .subscribe({
                val wordsData = it.list
                // Only this page is reversed, in place, before it is appended. Pages 1 and 2 each
                // show in reverse order, but page 1 still comes first. Because it.list is the same
                // list, the size check below still sees the full page.
                wordsData.reverse()
                mAdapter.addData(wordsData)
                // 20 matches the page size WordsListViewModel requests. A page of 20 leaves
                // loading open, and a page of 7 marks the end.
                if (it.list.size < 20) {
                    mAdapter.loadMoreModule.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule.loadMoreComplete()
                }
            }, {
                if (mPage > 1) {
                    mPage--
                    mAdapter.loadMoreModule.loadMoreFail()
                }
            }).addTo(mDisposable)
    }

    /**
     * closes this screen once a plan has been set.
     */
    @Subscribe
    fun onSetPlanSuccess(event: SetPlanSuccessEvent) {
        finish()
    }
}
