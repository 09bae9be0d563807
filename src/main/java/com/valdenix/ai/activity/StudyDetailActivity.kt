/*
 * Splits the current device dictionary's words into learned and not-learned lists and shows each
 * list in its own tab. onCreate runs initData first, which reads the dictionary header and the
 * words stored on the device into the shared fields. It then runs initView, which sets the title
 * and wires a ViewPager2 adapter to a TabLayout. If initData fails, the activity finishes before
 * any view setup.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valdenix.ai.R
import com.valdenix.ai.common.WordsHeaderManager
import com.valdenix.ai.fragment.StudyDetailWordListFragment
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.helper.LocalDataInfoManager
import com.valdenix.ai.library.base.BaseActivity
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.utils.Blog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class StudyDetailActivity : BaseActivity() {
    private lateinit var mTitleView: TextView
    var mDictionaryName: String = ""
    lateinit var mStage: String
    lateinit var mBookId: String
    /**
     * Both lists are filled once in initData and passed as they are to the fragments that
     * LearnDetailsAdapter creates.
     */
    var learnedWords: MutableList<String> = mutableListOf<String>()
    var notLearnedWords: MutableList<String> = mutableListOf<String>()

    override fun getMiddleView(context: Context): View {
        mTitleView = TitleBarHelper.createMiddleView("", this)
        return mTitleView
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning early keeps initView from reading mStage and mBookId, which stay unassigned
        // when initData fails.
        if (!initData()) {
            finish()
            return
        }
        initView()
    }

    private fun initData(): Boolean {
        val device = DeviceHelper.getCurrentDeviceInfo()
        val dictionaryData = device?.dictionaryData
        val words = WordsHeaderManager.getInstance()
            .getWordHeader(dictionaryData?.bookId?.toString() ?: "")
        if (dictionaryData == null || words == null) {
            finish()
            Blog.e(TAG, "参数异常 $dictionaryData $words")
            return false
        }
        mDictionaryName = dictionaryData.showName
        mStage = dictionaryData.stage
        mBookId = dictionaryData.bookId.toString()
        // Every header word starts as unlearned, and the loop below moves marked words across. For
        // example, header [a, b, c] with device word a at t = 1 outside abs mode gives learned [a]
        // and unlearned [b, c].
        notLearnedWords.addAll(words)
        //是否为艾宾浩斯模式
        val isAbsMode = LocalDataInfoManager.getInstance().getSyncData()?.abs?.en == 1
        // remove drops only the first match, so a duplicated header word stays unlearned once. A
        // device word missing from the header is still added to learnedWords.
        LocalDataInfoManager.getInstance().getWordsInDevice()?.let {
            for (deviceWord in it) {
                // In Ebbinghaus (abs) mode only t == 2 counts as learned; otherwise t == 1 or 2 does.
                if (isAbsMode) {
                    if (deviceWord.t == 2) {
                        learnedWords.add(deviceWord.k)
                        notLearnedWords.remove(deviceWord.k)
                    }
                } else {
                    if (deviceWord.t == 1 || deviceWord.t == 2) {
                        learnedWords.add(deviceWord.k)
                        notLearnedWords.remove(deviceWord.k)
                    }
                }

            }
        }
        return true
    }

    private fun initView() {
        // mTitleView is assigned in getMiddleView, so that method must have run before this line.
        mTitleView.text = mDictionaryName
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = LearnDetailsAdapter(this)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // Tab text comes from titleList by position, so its order must match the adapter's
        // positions: 0 is learned and 1 is not learned.
        TabLayoutMediator(
            tabLayout, viewPager, true,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = titleList[position]
            }).attach()
    }

    override fun getLayout(): Int {
        return R.layout.activity_learn_detail
    }

    companion object {
        val titleList = listOf("已学习", "未学习")
        private const val TAG = "StudyDetailActivity"
    }

    inner class LearnDetailsAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {

        /**
         * The item count follows titleList, which gives two pages.
         */
        override fun getItemCount(): Int = titleList.size

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> StudyDetailWordListFragment.newInstance(learnedWords, mStage)
                1 -> StudyDetailWordListFragment.newInstance(notLearnedWords, mStage)
                else -> StudyDetailWordListFragment.newInstance(notLearnedWords, mStage)
            }
        }
    }
}
