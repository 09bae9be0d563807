/*
 * Shows one dictionary's words as a list that grows page by page. The view model fetches the
 * book's recommended words into a queue of strings. Each time the list reaches its end, the
 * activity takes the next batch, fetches its details and appends them. Tapping an item opens its
 * detail page, the button opens plan setup, and a later SetPlanSuccessEvent closes this screen.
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
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.vo.DictionaryData
import com.valdenix.ai.vo.WordDetailData
import org.greenrobot.eventbus.Subscribe

class GtWordsListActivity : BaseMvvmActivity<GtWordsListViewModel>() {
    private val mDataSource: MutableList<WordDetailData> = mutableListOf()
    private lateinit var mStage: String
    private lateinit var mDictionaryData: DictionaryData
    private lateinit var mTitleView: TextView

    /**
     * Built lazily so it is first created in initView, after parseIntent has set mStage; building
     * it earlier would read an unset lateinit property.
     */
    private val mAdapter: WordsListAdapter by lazy {
        WordsListAdapter(mStage, mDataSource).apply {
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.isAutoLoadMore = true
            // Auto load more calls this when the list is scrolled to its end, which pulls the next
            // batch from the view model's queue.
            loadMoreModule.setOnLoadMoreListener {
                requestWordDetailsData()
            }

            // Passes the tapped word and the paraphrase text shown in that row's view to the
            // detail page.
            setOnItemClickListener { _, view, i ->
                WordDetailActivity.start(
                    this@GtWordsListActivity,
                    this.mStage,
                    mDataSource[i].word,
                    view.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_paraphrase).text.toString()
                )
            }
        }
    }

    override fun getLayout(): Int = R.layout.activity_recommend_word_list

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView("", context).apply {
            mTitleView = this
        }
    }

    /**
     * A missing or wrong-typed dictionary extra finishes the activity before initView, which would
     * otherwise read the unset mDictionaryData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (parseIntent()) {
            initView()
            requestWordsData()
        } else {
            finish()
        }
    }

    /**
     * Returns true only when the dictionary extra is present and is a DictionaryData; a missing
     * stage extra becomes an empty string instead of failing.
     */
    private fun parseIntent(): Boolean {
        mStage = intent.getStringExtra(EXTRA_STAGE) ?: ""

        (intent.getSerializableExtra(EXTRA_DICTIONARY_DATA) as? DictionaryData)?.let {
            mDictionaryData = it
            return true
        }

        return false
    }

    /**
     * Expects getMiddleView to have run already, since the title is written through mTitleView.
     */
    private fun initView() {
        mTitleView.text = mDictionaryData.showName
        findViewById<RecyclerView>(R.id.rl_words_list).adapter = mAdapter
        setEmptyView()
        findViewById<Button>(R.id.tv_set_plan).setOnFastClickListener {
            SetPlanActivity.startActivity(this, mDictionaryData, null, 0)
        }
    }

    @Subscribe
    fun onSetPlanSuccess(event: SetPlanSuccessEvent){
        finish()
    }

    private fun setEmptyView() {
    }

    /**
     * Loads the whole recommended word list once. An empty result shows the empty layout and loads
     * no details, while a failure is only logged.
     */
    private fun requestWordsData() {
        mViewModel.getRecommendWordList(mDictionaryData.bookId)
            .subscribe({
                if (it.isNotEmpty()) {
                    mViewModel.mWordsList = it
                    requestWordDetailsData()
                } else {
                    mAdapter.setEmptyView(R.layout.rl_empty_view_layout)
                }
            }, {
                Blog.e(TAG, "getWordDetail failed ${it.message}")
            }).addTo(mDisposable)
    }

    /**
     * Takes the next batch from the queue; once the queue is empty the adapter is told there is no
     * more data.
     */
    private fun requestWordDetailsData() {
        val requestWords = mViewModel.getRequestWords()
        if (requestWords.isEmpty()) {
            mAdapter.loadMoreModule.loadMoreEnd()
        } else {
            mViewModel.getWordDetails(requestWords)
                .subscribe({
                    // Appends the batch and ends the loading state so the next scroll can trigger
                    // another batch.
                    mAdapter.addData(it)
                    mAdapter.loadMoreModule.loadMoreComplete()
                }, {
                    // Marks the failed page so the adapter can offer a retry. That batch was
                    // already taken from the list, so it goes back in front for the retry.
                    mViewModel.mWordsList.addAll(0, requestWords)
                    mAdapter.loadMoreModule.loadMoreFail()
                    Blog.e(TAG, "getWordDetail failed ${it.message}")
                }).addTo(mDisposable)
        }
    }

    companion object {

        private const val EXTRA_STAGE = "extra_stage"
        private const val EXTRA_DICTIONARY_DATA = "extra_dictionary_data"
        private const val TAG = "GtWordListActivity"

        /**
         * Passes the stage and dictionary as extras, then sends the details analytics event after
         * the activity has been started.
         */
        fun start(
            activity: Activity,
            mStage: String,
            dictionaryData: DictionaryData,
        ) {
            activity.startActivity(Intent(activity, GtWordsListActivity::class.java).apply {
                putExtra(EXTRA_STAGE, mStage)
                putExtra(EXTRA_DICTIONARY_DATA, dictionaryData)
            })
            // 埋点
            AnalyticsManager.sendDetailsEvent(dictionaryData)
        }
    }


}
