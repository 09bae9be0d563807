/*
 * Lets the user create or change the study plan for one book in either the ebbinghaus mode (a
 * daily word count) or the quick mode (a scope plus a display order), and pushes that plan to the
 * connected device through DeviceHelper. startActivity passes the book, any existing plan and the
 * learned count as extras, and parseIntent reads them back. initView then builds either the
 * new-plan or the change-plan screen and fills the wheels. The save and delete buttons check that
 * the device is logged in, start the device operation and show a dialog. The EventBus handlers
 * close that dialog and either finish or report the outcome when the device answers.
 */
package com.valdenix.ai.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.valdenix.ai.R
import com.valdenix.ai.analytics.AnalyticsManager
import com.valdenix.ai.common.BookCoverUtil
import com.valdenix.ai.common.Constant
import com.valdenix.ai.common.SetPlanSuccessEvent
import com.valdenix.ai.helper.Abs
import com.valdenix.ai.helper.DeviceHelper
import com.valdenix.ai.helper.Qsc
import com.valdenix.ai.helper.SyncData
import com.valdenix.ai.library.base.TitleBarHelper
import com.valdenix.ai.library.common.DeviceConnectStateEvent
import com.valdenix.ai.library.common.DeviceDeletePlanEvent
import com.valdenix.ai.library.common.DeviceSetPlanEvent
import com.valdenix.ai.library.common.DeviceUploadDataProgress
import com.valdenix.ai.library.config.AppConfig
import com.valdenix.ai.library.mvvm.BaseMvvmActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.library.utils.setOnFastClickListener
import com.valdenix.ai.library.utils.dp2px
import com.valdenix.ai.library.utils.DialogUtil
import com.valdenix.ai.library.utils.ToastUtil
import com.valdenix.ai.library.utils.TouchDelegateUtil
import com.valdenix.ai.util.BookUtil
import com.valdenix.ai.vo.DictionaryData
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetPlanActivity : BaseMvvmActivity<SetPlanViewModel>() {

    companion object {
        private const val TAG = "SetPlanActivity"

        private const val EXTRA_DICTIONARY_DATA = "extra_dictionary_data"
        private const val EXTRA_PLAN_DETAILS = "extra_plan_details"
        private const val EXTRA_LEARNED_COUNT = "extra_learned_count"
        private const val EXTRA_STAGE = "extra_stage"

        /**
         * Daily word counts offered by the ebbinghaus wheels; both the left and right wheels are
         * indexed by this list, so a position means the same count in each.
         */
        val DAILY_COUNT_LIST = listOf(5, 10, 15, 20, 25, 30, 35, 40, 55, 70, 85, 100)
        /**
         * Entries of the left quick-mode wheel. This is mutable shared state that startActivity
         * replaces before each launch, and handlePlan and showChangePlanView compare wheel items
         * against the same literal strings.
         */
        var QUICK_MEMORY_MODE_TYPE = listOf("单元速览", "全书速览")
        /**
         * Entries of the right quick-mode wheel; index 0 maps to "ce" and index 1 to "ec" in the
         * plan.
         */
        val QUICK_MEMORY_MODE_DISPLAY = listOf("中英", "英中")

        /**
         * Passing a non-null prePlanDetails opens the screen in change-plan mode; null opens it in
         * new-plan mode (see parseIntent).
         */
        fun startActivity(
            activity: Activity,
            dictionaryData: DictionaryData,
            prePlanDetails: SyncData?,
            learnedCount: Int
        ) {
            val intent = Intent(activity, SetPlanActivity::class.java)
            intent.putExtra(EXTRA_DICTIONARY_DATA, dictionaryData)
            intent.putExtra(EXTRA_PLAN_DETAILS, prePlanDetails)
            intent.putExtra(EXTRA_LEARNED_COUNT, learnedCount)
            // K12 books get both quick-mode scopes, others only the second, so the left quick
            // wheel shows one entry for non-K12 books.
            QUICK_MEMORY_MODE_TYPE = if (BookUtil.isK12(dictionaryData)) {
                listOf("单元速览", "全书速览")
            } else {
                listOf("全书速览")
            }
            activity.startActivity(intent)
        }
    }

    lateinit var mDictionaryData: DictionaryData

    var mPlanDetails: SyncData? = null

    var mLearnedCount = 0

    lateinit var mTitleTv: TextView
    lateinit var mDeleteBt: TextView

    private var mWordCountDaily = 0
    /**
     * Index 3, the 20-words-per-day entry, is the ebbinghaus wheel default for a new plan.
     */
    var mEbbinghausWheelDefaultIndex = DAILY_COUNT_LIST.indexOf(20)
    /**
     * Default positions of the two quick-mode wheels, overwritten from the existing plan in
     * showChangePlanView.
     */
    var mQuickWheelLeftDefaultIndex = 1
    var mQuickWheelRightDefaultIndex = 1

    var connectFailedDialog: Dialog? = null
    var deleteDialog: Dialog? = null
    var loadingDialog: Dialog? = null

    /**
     * True only when an existing plan came in the intent; it picks the loading dialog instead of
     * syncProcessDialog when saving.
     */
    var isChangePlan = false

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    /**
     * Keeps a reference to the title view so the set-plan and change-plan screens can retitle it.
     */
    override fun getMiddleView(context: Context): TextView {
        return TitleBarHelper.createMiddleView(getString(R.string.set_plan), context).apply {
            mTitleTv = this
        }
    }

    /**
     * Keeps the delete button so setListener can attach to it and showSetPlanView can hide it.
     */
    override fun getRightView(context: Context): View {
        mDeleteBt = TitleBarHelper.createRightView(getString(R.string.delete), context)
        mDeleteBt.background =
            ContextCompat.getDrawable(this, R.drawable.library_white_corner_14_bg)
        return mDeleteBt
    }

    /**
     * setListener and initView use the lateinit title views, which must already exist after
     * super.onCreate. Without a book in the intent the activity finishes instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (parseIntent()) {
            setListener()
            initView()
        } else {
            finish()
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_set_plan
    }

    private fun parseIntent(): Boolean {
        val dictionaryData = intent.getSerializableExtra(EXTRA_DICTIONARY_DATA) as? DictionaryData
        // The plan extra is optional; anything that is not a SyncData is treated as no plan.
        val planDetails = if (intent.getSerializableExtra(EXTRA_PLAN_DETAILS) is SyncData) {
            intent.getSerializableExtra(EXTRA_PLAN_DETAILS) as SyncData
        } else {
            null
        }
        val learnedCount = intent.getIntExtra(EXTRA_LEARNED_COUNT, 0)

        if (dictionaryData != null) {
            mDictionaryData = dictionaryData

            // A present plan both fills mPlanDetails and switches the screen into change mode.
            if (planDetails != null) {
                mPlanDetails = planDetails
                isChangePlan = true
            }

            mLearnedCount = learnedCount
            return true
        } else {
            Blog.e(TAG, "parseIntent failed $dictionaryData $planDetails $learnedCount")
            return false
        }
    }

    /**
     * The two mode checkboxes act as a radio pair: clicking either one calls the select method
     * that checks it and unchecks the other.
     */
    private fun setListener() {
        findViewById<CheckBox>(R.id.cb_ebbinghaus_mode).setOnClickListener {
            selectEbbinghausMode()
        }

        findViewById<CheckBox>(R.id.cb_quick_mode).setOnClickListener {
            selectQuickMode()
        }

        // Deleting and saving both require a logged-in device; otherwise checkDeviceLoginState
        // shows the connect-failed dialog instead.
        mDeleteBt.setOnFastClickListener {
            if (checkDeviceLoginState()) {
                showDeleteDialog()
            }
        }

        findViewById<ImageView>(R.id.iv_memory_mode_explain).setOnFastClickListener {
            startActivity(Intent(this, MemoryModeExplainActivity::class.java))
        }

        findViewById<Button>(R.id.bt_save_and_async).setOnClickListener {
            if (checkDeviceLoginState()) {
                if (isChangePlan) {
                    // 修改计划
                    showLoadingDialog()
                    // A change of plan shows only the plain loading dialog. Both loading dialogs
                    // are closed by onDeviceSetPlanEvent.
                    handlePlan()
                } else {
                    // 设置计划
                    syncProcessDialog?.apply {
                        // A new plan shows syncProcessDialog, whose percentage is then driven by
                        // onDeviceUploadDataProgress.
                        show()
                    }
                    handlePlan()

                }
            }
        }
    }

    /**
     * Builds the plan from whichever mode checkbox is checked. The chosen part gets en = 1 and the
     * other part stays default-constructed. The plan is then handed to DeviceHelper, and the
     * result arrives later as a DeviceSetPlanEvent.
     */
    private fun handlePlan() {
        var abs = Abs()
        var qsc = Qsc()
        if (findViewById<CheckBox>(R.id.cb_ebbinghaus_mode).isChecked) {
            // 艾宾浩斯
            val wordCountDaily =
                DAILY_COUNT_LIST[findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_left).currentPosition]
            // The wheel position indexes DAILY_COUNT_LIST; for example, position 3 gives wn = 20.
            abs = Abs(en = 1, wn = wordCountDaily)
        } else {
            // 快速记忆
            val uRa =
                (findViewById<WheelView>(R.id.wheel_quick_plan_left).currentItem as String).let {
                    // Only the first scope string maps to "u"; any other item maps to "a".
                    if (it == "单元速览") "u" else "a"
                }
            val st =
                (findViewById<WheelView>(R.id.wheel_quick_plan_right).currentItem as String).let {
                    if (it == QUICK_MEMORY_MODE_DISPLAY[0]) "ce" else "ec"
                }
            qsc = Qsc(en = 1, uRa, st)
        }

        // The new plan replaces mPlanDetails even before the device confirms it.
        mPlanDetails = SyncData(mDictionaryData.bookId.toString(), abs, qsc)
        DeviceHelper.dictionaryData = mDictionaryData
        DeviceHelper.syncData = mPlanDetails
        DeviceHelper.planAbsWn = abs.wn
        // DeviceHelper's book, plan and word count fields are set before setPlanToDevice is
        // called, and the same plan is then reported to analytics.
        DeviceHelper.setPlanToDevice(mPlanDetails!!)
        AnalyticsManager.sendPlanEvent(mDictionaryData, mPlanDetails!!)
    }

    /**
     * The loading dialog and cover are set up before the plan views. The connect-failed dialog's
     * button opens MyDeviceActivity.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_book_name).text = mDictionaryData.showName

        loadingDialog = DialogUtil.createLoadingDialog(this)
        setBookCoverView()

        if (mPlanDetails == null) {
            showSetPlanView()
        } else {
            showChangePlanView()
        }

        connectFailedDialog = DialogUtil.createAlertDialog(
            this,
            "连接失败",
            getString(R.string.library_connect_failed_timeout_tip),
            "我知道啦",
            View.OnClickListener {
                startActivity(Intent(this@SetPlanActivity, MyDeviceActivity::class.java))
            }
        )

        findViewById<ImageView>(R.id.iv_memory_mode_explain).apply {
            // Passes a 20dp margin to TouchDelegateUtil for the small explain icon; the two
            // checkboxes below get 30dp.
            TouchDelegateUtil.setTouchDelegate(this, dp2px(20f))
        }

        findViewById<CheckBox>(R.id.cb_ebbinghaus_mode).apply {
            TouchDelegateUtil.setTouchDelegate(this, dp2px(30f))
        }

        findViewById<CheckBox>(R.id.cb_quick_mode).apply {
            TouchDelegateUtil.setTouchDelegate(this, dp2px(30f))
        }
    }

    /**
     * Known book types pick their cover style directly. For any other type, the bookId decides:
     * 12000 uses the URL cover, and 500 uses the bundled cover.
     */
    private fun setBookCoverView() {
        if (mDictionaryData.bookType == Constant.DictionaryType.GT_RECOMMEND.type) {
            setGtBookCoverView()
        } else if (mDictionaryData.bookType == Constant.DictionaryType.SELF_BUILD.type) {
            setSelfBuildBookCoverView()
        } else if (mDictionaryData.bookType == Constant.DictionaryType.JXW.type) {
            setJxwBookCoverView()
        } else {
            if (mDictionaryData.bookId > 10000) {
                setGtBookCoverView()
            } else {
                setJxwBookCoverView()
            }
        }
    }

    /**
     * Self-built books load their cover from the URL and draw the book name over it at 9sp in the
     * color_ff7802 color.
     */
    private fun setSelfBuildBookCoverView() {
        Glide.with(AppConfig.getApplication())
            .load(mDictionaryData.bookCoverGtUrl)
            .into(findViewById<ImageView>(R.id.iv_book_cover))
        findViewById<TextView>(R.id.tv_cover_title).text = mDictionaryData.showName
        // The same cover title view is shown at 13sp for bundled covers, so each path sets its own
        // size.
        findViewById<TextView>(R.id.tv_cover_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        findViewById<TextView>(R.id.tv_cover_title).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.color_ff7802
            )
        )
    }

    /**
     * Glide is given the application context, so the request follows the application lifecycle
     * rather than this activity's.
     */
    private fun setGtBookCoverView() {
        Glide.with(AppConfig.getApplication())
            .load(mDictionaryData.bookCoverGtUrl)
            .into(findViewById<ImageView>(R.id.iv_book_cover))
    }

    /**
     * Bundled covers come from a local drawable chosen by BookCoverUtil, and the publisher and
     * grade text is drawn on it only for stages that use ordinal covers.
     */
    private fun setJxwBookCoverView() {
        val cover = BookCoverUtil.getCover(mDictionaryData)
        findViewById<ImageView>(R.id.iv_book_cover).setImageResource(cover)
        if (BookCoverUtil.isOrdinalBookCover(mDictionaryData.stage)) {
            findViewById<TextView>(R.id.tv_cover_title).run {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                text = mDictionaryData.publishName
            }
            findViewById<TextView>(R.id.tv_cover_subtitle).text = mDictionaryData.gradeName
        }
    }

    /**
     * Shows learning progress as learned/total; for example, 120 learned of 1500 gives "120/1500"
     * and the bar at 120 of 1500. It then restores the saved mode and wheel positions.
     */
    private fun showChangePlanView() {
        mPlanDetails?.run {
            mTitleTv.text = getString(R.string.reset_plan)
            findViewById<TextView>(R.id.tv_word_total_count).run {
                visibility = View.GONE
            }
            findViewById<ProgressBar>(R.id.pb_study_progress).max = mDictionaryData.wordCount
            findViewById<ProgressBar>(R.id.pb_study_progress).progress = mLearnedCount
            findViewById<TextView>(R.id.tv_study_progress).text =
                String.format("%s/%s", mLearnedCount, mDictionaryData.wordCount)
            // 艾宾浩斯模式
            if (abs.en == 1) {
                findViewById<CheckBox>(R.id.cb_ebbinghaus_mode).isChecked = true

                mWordCountDaily = abs.wn
                // The saved daily count is turned back into a wheel index through
                // DAILY_COUNT_LIST.
                mEbbinghausWheelDefaultIndex = DAILY_COUNT_LIST.indexOf(abs.wn)
                selectEbbinghausMode()
            }

            // 快速记忆模式
            if (qsc.en == 1) {
                // Reverses the mapping used in handlePlan: "u" goes back to the first scope string
                // and "ce" to the first display entry.
                val quickMode = if (qsc.uRa == "u") "单元速览" else "全书速览"
                val quickLang = if (qsc.st == "ce") QUICK_MEMORY_MODE_DISPLAY[0] else QUICK_MEMORY_MODE_DISPLAY[1]

                findViewById<CheckBox>(R.id.cb_quick_mode).isChecked = true

                mQuickWheelLeftDefaultIndex = QUICK_MEMORY_MODE_TYPE.indexOf(quickMode)
                mQuickWheelRightDefaultIndex = QUICK_MEMORY_MODE_DISPLAY.indexOf(quickLang)
                // If a plan had both parts enabled, this later call leaves quick mode selected.
                selectQuickMode()
            }
        }

        // Called after the mode blocks so the wheels start at the positions just restored.
        initWheelView(
            mEbbinghausWheelDefaultIndex,
            mQuickWheelLeftDefaultIndex,
            mQuickWheelRightDefaultIndex
        )
    }

    /**
     * A new plan hides delete and progress, shows the book's total word count, and starts in
     * ebbinghaus mode with the default indexes.
     */
    private fun showSetPlanView() {
        mDeleteBt.visibility = View.GONE
        findViewById<TextView>(R.id.tv_study_progress).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_study_progress).visibility = View.GONE
        mTitleTv.text = getString(R.string.set_plan)
        findViewById<TextView>(R.id.tv_word_total_count).text =
            String.format("%s词", mDictionaryData.wordCount)

        selectEbbinghausMode()
        initWheelView(
            mEbbinghausWheelDefaultIndex,
            mQuickWheelLeftDefaultIndex,
            mQuickWheelRightDefaultIndex
        )
    }

    /**
     * The parameters shadow the fields of the same name, so the wheels use whatever indexes the
     * caller passes.
     */
    private fun initWheelView(
        mEbbinghausWheelDefaultIndex: Int,
        mQuickWheelLeftDefaultIndex: Int,
        mQuickWheelRightDefaultIndex: Int
    ) {
        val ebbinghausWheelLeftData = mutableListOf<String>()
        val ebbinghausWheelRightData = mutableListOf<String>()
        // The right wheel shows days as wordCount divided by the daily count, rounded up. For 1234
        // words at 20 per day, 1234 / 20 = 61 with remainder 14, so 62 days. For 0 words, every
        // entry is 0 days.
        DAILY_COUNT_LIST.forEach {
            ebbinghausWheelLeftData.add(String.format("%s词/每日", it))
            ebbinghausWheelRightData.add(
                String.format(
                    "%s天完成",
                    mDictionaryData.wordCount / it + if (mDictionaryData.wordCount % it == 0) 0 else 1
                )
            )
        }

        findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_left).run {
            setData(ebbinghausWheelLeftData, mEbbinghausWheelDefaultIndex)
        }

        findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_right).run {
            setData(ebbinghausWheelRightData, mEbbinghausWheelDefaultIndex)
        }

        // The two ebbinghaus wheels are kept on the same position: selecting in one resets the
        // other's data at that position, so a count and its day total stay aligned.
        findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_left).setOnWheelChangedListener(object :
            OnWheelChangedListener {
            override fun onWheelScrolled(view: WheelView, offset: Int) {}

            override fun onWheelSelected(view: WheelView, position: Int) {
                findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_right).setData(
                    ebbinghausWheelRightData,
                    position
                )
            }

            override fun onWheelScrollStateChanged(view: WheelView, state: Int) {}
            override fun onWheelLoopFinished(view: WheelView) {}
        })

        findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_right).setOnWheelChangedListener(object :
            OnWheelChangedListener {
            override fun onWheelScrolled(view: WheelView, offset: Int) {}

            override fun onWheelSelected(view: WheelView, position: Int) {
                findViewById<WheelView>(R.id.wheel_ebbinghaus_plan_left).setData(
                    ebbinghausWheelLeftData,
                    position
                )
            }

            override fun onWheelScrollStateChanged(view: WheelView, state: Int) {}
            override fun onWheelLoopFinished(view: WheelView) {}
        })

        // The quick wheels use the shared lists directly, so their items are the exact strings
        // handlePlan compares against.
        findViewById<WheelView>(R.id.wheel_quick_plan_left).apply {
            setData(QUICK_MEMORY_MODE_TYPE, mQuickWheelLeftDefaultIndex)
        }

        findViewById<WheelView>(R.id.wheel_quick_plan_right).apply {
            setData(QUICK_MEMORY_MODE_DISPLAY, mQuickWheelRightDefaultIndex)
        }
    }

    /**
     * Shows only the quick wheels' group and hides the ebbinghaus group; selectEbbinghausMode does
     * the reverse.
     */
    private fun selectQuickMode() {
        findViewById<CheckBox>(R.id.cb_quick_mode).isChecked = true
        findViewById<CheckBox>(R.id.cb_ebbinghaus_mode).isChecked = false
        findViewById<androidx.constraintlayout.widget.Group>(R.id.wheel_ebbinghaus_group).visibility =
            View.GONE
        findViewById<androidx.constraintlayout.widget.Group>(R.id.wheel_quick_group).visibility =
            View.VISIBLE
    }

    private fun selectEbbinghausMode() {
        findViewById<CheckBox>(R.id.cb_ebbinghaus_mode).isChecked = true
        findViewById<CheckBox>(R.id.cb_quick_mode).isChecked = false
        findViewById<androidx.constraintlayout.widget.Group>(R.id.wheel_ebbinghaus_group).visibility =
            View.VISIBLE
        findViewById<androidx.constraintlayout.widget.Group>(R.id.wheel_quick_group).visibility =
            View.GONE
    }

    /**
     * The message includes mLearnedCount. Confirming shows the loading dialog and asks
     * DeviceHelper to delete the plan, with the outcome arriving as a DeviceDeletePlanEvent.
     * Cancelling only closes the dialog.
     */
    private fun showDeleteDialog() {
        deleteDialog = DialogUtil.createSubmitDialog(this, "确定删除该计划？",
            "你已学习了该计划的${mLearnedCount}个单词，删除后将同步删除设备上的内容，且无法撤销。",
            getString(R.string.sure),
            getString(R.string.cancel),
            View.OnClickListener {
                showLoadingDialog()
                DeviceHelper.deletePlan()
            }, View.OnClickListener {
            })

        deleteDialog?.run {
            show()
        }
    }

    /**
     * Returns false and shows the connect-failed dialog when DeviceHelper reports no device login.
     */
    private fun checkDeviceLoginState(): Boolean {
        if (!DeviceHelper.isDeviceLogin) {
            connectFailedDialog?.run {
                show()
            }
            return false
        }
        return true
    }

    private fun showLoadingDialog() {
        loadingDialog?.run {
            show()
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.run {
            dismiss()
        }
    }

    /**
     * Runs on the main thread because it touches dialogs and finishes the activity. Both save
     * dialogs are dismissed here, since either one may be showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceSetPlanEvent(event: DeviceSetPlanEvent) {
        syncProcessDialog?.dismiss()
        dismissLoadingDialog()

        // On success the activity posts SetPlanSuccessEvent to other subscribers and closes; on
        // failure it stays open so the user can retry.
        if (event.isSuccess) {
            EventBus.getDefault().post(SetPlanSuccessEvent())
            ToastUtil.show("设置成功")
            finish()
        } else {
            ToastUtil.show("设置失败")
        }
    }

    /**
     * Closes only the loading dialog, which is the one the delete confirm opened. A successful
     * delete posts the same SetPlanSuccessEvent as a successful save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceDeletePlanEvent(event: DeviceDeletePlanEvent) {
        dismissLoadingDialog()
        if (event.isSuccess) {
            ToastUtil.show("删除成功")
            EventBus.getDefault().post(SetPlanSuccessEvent())
            finish()
        } else {
            ToastUtil.show("删除失败")
        }
    }

    /**
     * Updates syncProcessDialog with the upload percentage; for example, a progress of 45 shows
     * "45%". If the dialog is hidden, an event only shows it, and its numbers are updated from the
     * next event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceUploadDataProgress(event: DeviceUploadDataProgress) {
        val dialog = syncProcessDialog

        dialog?.apply {
            if (isShowing) {
                findViewById<TextView>(R.id.tv_progress).text =
                    String.format("%s%%", event.progress)
                findViewById<ProgressBar>(R.id.pb_progress).progress = event.progress
            } else {
                show()
            }
        }
    }

    /**
     * Only a failed connection is handled: every open dialog is dismissed, and the connect-failed
     * dialog is shown in their place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConnectState(event: DeviceConnectStateEvent) {
        if (!event.isSuccess) {
            syncProcessDialog?.dismiss()
            deleteDialog?.dismiss()
            dismissLoadingDialog()
            connectFailedDialog?.run {
                show()
            }
        }
    }
}
