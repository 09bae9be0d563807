/*
 * Lets the user choose a dictionary from tabbed pages built from stage and publisher data that the
 * view model loads. When the map arrives, the observer builds two fixed pages, recommended and
 * self-built, followed by one DictionaryListFragment per stage in map order. It hands the pages to
 * ViewPager2 and uses TabLayoutMediator to title the tabs from a parallel list. The recommended
 * tab gets a custom view with a hot icon, and the tab listener recolours its text when it is
 * selected or unselected. A tab title passed in the intent picks the starting page, and a
 * SetPlanSuccessEvent closes the screen.
 */
package com.valdenix.ai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.valdenix.ai.R
import com.valdenix.ai.common.SetPlanSuccessEvent
import com.valdenix.ai.fragment.DictionaryListFragment
import com.valdenix.ai.fragment.GtDictionaryListFragment
import com.valdenix.ai.fragment.SelfBuildDictionaryListFragment
import com.valdenix.ai.library.base.BaseFragment
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.vo.PublisherItemData
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.google.android.material.tabs.TabLayoutMediator

import org.greenrobot.eventbus.Subscribe

import java.util.ArrayList
import java.util.LinkedHashMap

class SelectDictionaryActivity : BaseMvvmActivity<SelectDictionaryViewModel>() {

    companion object {
        /**
         * The intent extra carries the title of the tab to open first.
         */
        private const val EXTRA_SELECT_CURRENT_TYPE = "extra_select_current_type"

        @JvmStatic
        fun start(context: Context, dictionaryType: String = "") {
            val intent = Intent(context, SelectDictionaryActivity::class.java)
                .putExtra(EXTRA_SELECT_CURRENT_TYPE, dictionaryType)
            context.startActivity(intent)
        }
    }

    /**
     * Returns the prebuilt fragment instance stored at each position instead of creating a new
     * one.
     */
    class SelectDictionaryFragmentAdapter(activity: FragmentActivity, list: List<BaseFragment>) :
        FragmentStateAdapter(activity) {
        var list = list
        override fun getItemCount(): Int = list.size
        override fun createFragment(position: Int): Fragment = list[position]
    }

    /**
     * This is assigned only when the LiveData emits, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var stageAndPublisherData: LinkedHashMap<String, List<PublisherItemData>>

    override fun getLayout(): Int = R.layout.activity_select_dictionary

    override fun getTitleBarBackgroundColor(context: Context): Int? {
        return ContextCompat.getColor(this, R.color.white)
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.select_dictionary), context)
    }

    /**
     * Holds the tab title to preselect. An empty value keeps the first page.
     */
    var dictionaryType = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initView()
        // Starts the load after the observer in initView is registered. The result arrives through
        // stageAndPublisherLivedata.
        mViewModel.getStageAndPublisher()
    }

    private fun parseIntent() {
        // orEmpty turns a missing extra into "", so there is no preselection.
        this.dictionaryType = intent.getStringExtra(EXTRA_SELECT_CURRENT_TYPE).orEmpty()
    }

    private fun initView() {
        mViewModel.stageAndPublisherLivedata.observe(this, { data ->
            stageAndPublisherData = data
            val fragmentList = ArrayList<BaseFragment>()
            val titleList = ArrayList<String>()
            // The two fixed pages come before the stage pages, so the stage at map index k ends up
            // on page k + 2. titleList and fragmentList must stay in the same order because the
            // mediator looks up titles by page position.
            fragmentList.add(GtDictionaryListFragment.newInstance())
            titleList.add(getString(R.string.gt_recommend))
            fragmentList.add(SelfBuildDictionaryListFragment.newInstance())
            titleList.add(getString(R.string.self_build_dictionary))

            data.keys.forEach { stage ->
                // A stage without publishers gets a single fallback entry
                if (data[stage]!!.isEmpty()) {
                    // The cast requires the view model's list to be a MutableList. The entry is
                    // added in place, so stageAndPublisherData sees the fallback entry too.
                    val publisherItemData = PublisherItemData("其他", 201)
                    (data[stage]!! as MutableList).add(publisherItemData)
                }
                titleList.add(stage)
                // Each stage fragment receives the stage name and its publisher list, including
                // any fallback entry added above.
                fragmentList.add(DictionaryListFragment.newInstance(stage, data[stage]!!))
            }
            findViewById<ViewPager2>(R.id.viewPager).adapter =
                SelectDictionaryFragmentAdapter(this, fragmentList)

            setTabLayoutListener()
            TabLayoutMediator(
                findViewById(R.id.tabLayout), findViewById(R.id.viewPager), true
            ) { tab, position ->
                if (titleList[position] == getString(R.string.gt_recommend)) {
                    val customTab = View.inflate(this, R.layout.select_dictionary_tab_layout, null)
                    customTab.findViewById<TextView>(R.id.tv_tab_name).text = titleList[position]
                    customTab.findViewById<ImageView>(R.id.iv_icon_hot).visibility = View.VISIBLE
                    tab.customView = customTab
                } else {
                    tab.text = titleList[position]
                }
            }.attach()

            if (dictionaryType.isNotEmpty()) {
                // indexOf returns -1 when no title matches, and ViewPager2 clamps that value to
                // the first page. A type equal to the first stage title gives index 2.
                findViewById<ViewPager2>(R.id.viewPager).currentItem = titleList.indexOf(dictionaryType)
            }
        })
    }

    private fun setTabLayoutListener() {
        // Only tabs with a custom view, which here means the recommended tab, change colour. For
        // plain text tabs customView is null, so the safe calls skip them.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                tab?.customView?.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_tab_name)?.setTextColor(
                    ContextCompat.getColor(this@SelectDictionaryActivity, R.color.color_FF4614)
                )
            }

            override fun onTabUnselected(tab: Tab?) {
                tab?.customView?.findViewById<TextView>(cn.valdenix.zhineng.R.id.tv_tab_name)?.setTextColor(
                    ContextCompat.getColor(this@SelectDictionaryActivity, R.color.color_8B8FA1)
                )
            }

            override fun onTabReselected(tab: Tab?) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * EventBus calls this when a SetPlanSuccessEvent is delivered, and the activity closes.
     */
    @Subscribe
    fun onSetPlanSuccess(event: SetPlanSuccessEvent) {
        finish()
    }
}
